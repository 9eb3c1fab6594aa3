// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import com.alibaba.fastjson.JSONObject;

/** One JSON endpoint: answers a request with the Code/msg envelope. */
public interface Handler {

    JSONObject handle(Req req) throws Exception;
}
