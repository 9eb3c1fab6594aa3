/*
 * Keeps one shopping cart in a static map. Each key is the goods id followed by the spec id, and
 * each value is a goods JSON object holding num, price, check and keyset. getInstance reloads the
 * map from SharedPreferences through ShopCarSpUtil on every call. Most methods that change the
 * cart then write the whole map back as a Gson string. Totals, counts and the lists for display or
 * submission are all computed by walking the map at call time.
 */
package him.hbqianze.school.ui.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import him.hbqianze.school.ui.ExitManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ShopCar {
    private static ShopCar shopCar;
    //下列String键值即为id+规格id
    private static Map<String,JSONObject> carList=new HashMap<>();

    /**
     * Creates the singleton lazily, but reloads the cart from storage on every call, so the map is
     * replaced by the stored copy whenever that copy parses.
     */
    public static ShopCar getInstance(){
        if(shopCar==null){
            shopCar=new ShopCar();
        }
        getLocalShopCar();
        return shopCar;
    }
    public void clearCar(){
        carList.clear();
    }
    //从本地加载
    public static void getLocalShopCar(){
        JSONObject localGoodsCar = ShopCarSpUtil.getInfo(ExitManager.getInstance().getContext());
        // ShopCarSpUtil.getInfo returns an object carrying msg only when the stored text failed to
        // parse; in that case the current map is kept unchanged.
        if(localGoodsCar.getString("msg")==null){
            carList=JSONObject.parseObject(localGoodsCar.toJSONString(), Map.class);
        }
    }
    public void removeOne(String id){
        // The id must be a key already in the map, such as a keyset value written by addCar.
        JSONObject goods = carList.get(id);
        // A count of 1 drops the entry entirely; a count of 3 becomes 2 and the entry stays.
        if(goods.getIntValue("num")==1){
            carList.remove(id);
        }else{
            int cnum=goods.getIntValue("num");
            goods.put("num",cnum-1);//数量-1
        }
        localSave();
    }
    //只传递有效商品信息 从list的id选项中进行添加
    public void addCar(JSONObject object){
        // Works on a copy made by a JSON round trip, so later changes to the caller's object do
        // not reach a newly stored entry.
        JSONObject tempGoods=JSONObject.parseObject(object.toJSONString());
        if(carList.size()!=0){
            // For goods id "12" and spec id "3" the key is "123"; if that key holds num 2 and the
            // incoming object has num 1, the stored entry is updated in place to num 3.
            if(isGoodsExist(object)){
                //已存在
                String key= object.getString("id")+tempGoods.getJSONObject("guige").getString("id");
                JSONObject goods=carList.get(key);
                int cnum= goods.getIntValue("num");
                cnum=cnum+tempGoods.getIntValue("num");
                goods.put("num",cnum);
            }else{
                //不存在，新商品
                String key= object.getString("id")+object.getJSONObject("guige").getString("id");
                // New entries remember their own key in keyset, which updateCar later uses to find
                // them, and they start unchecked.
                tempGoods.put("keyset", key);
                tempGoods.put("check", false);
                carList.put(key,tempGoods);
            }
        }else{
            //为空，直接添加
            String key= object.getString("id")+object.getJSONObject("guige").getString("id");
            tempGoods.put("keyset", key);
            tempGoods.put("check", false);
            carList.put(key,tempGoods);
        }
        localSave();
        soutCar();
    }
    //本地存储
    private void localSave(){
        // The whole map is written on every save, replacing the previous stored string.
        Gson gson=new Gson();
        String car=gson.toJson(carList);
        ShopCarSpUtil.save(ExitManager.getInstance().getContext(),car);
    }
    // 存在返回true
    public boolean isGoodsExist(JSONObject object){
        // Builds the same id plus spec id key as addCar, so the object must carry a guige object
        // with an id.
        String key=object.getString("id")+object.getJSONObject("guige").getString("id");
        Set<String> keys = carList.keySet();
        boolean isExist=false;
        for (String ck:keys){
            if(ck.equals(key)){
                isExist=true;
                break;
            }
        }
        return isExist;
    }
    private void soutCar(){
        JSONObject jsonObject=new JSONObject();
        jsonObject.putAll(carList);
        System.out.println(jsonObject.toJSONString());
    }

    public int getTotalNum(){
        Set<String> keys = carList.keySet();
        int count=0;
        for (String ck:keys){
            // Sums quantities across entries, so two entries with num 2 and 3 give 5, while
            // getCount would give 2.
            count+= carList.get(ck).getIntValue("num");
        }
        return count;
    }
    //校验 对某项是否check true已确认
    public void updateCar(JSONObject object){
        // Replaces the stored entry wholesale with the caller's object, found by its keyset, so
        // the object must carry the keyset that addCar wrote.
        String key=object.getString("keyset");
        carList.put(key,object);
        localSave();
    }
    public JSONArray removeCar(String key){
        // Leaves the key in place with an empty object instead of deleting it, and does not save;
        // getList and getSubmitList skip such empty entries, and the returned array holds the
        // remaining non-empty goods.
        carList.put(key,new JSONObject());
        JSONArray list=new JSONArray();
        Set<String> keys = carList.keySet();
        for (String ck:keys){
            JSONObject goods=carList.get(ck);
            if (goods!=null){
                if (!goods.isEmpty()){
                    list.add(goods);
                }
            }
        }
        return list;
    }
    public JSONArray removeCheck(){
        try{
            JSONArray list=new JSONArray();
            Iterator<Map.Entry<String, JSONObject>> iterator = carList.entrySet().iterator();
            // Keys are gathered first and removed after the loop, so the map is not changed while
            // its entry iterator is still walking it.
            ArrayList<String> removeList=new ArrayList<>();
            while (iterator.hasNext()){
                Map.Entry<String, JSONObject> entry = iterator.next();
                boolean check=entry.getValue().getBooleanValue("check");
                if (check){
                    removeList.add(entry.getKey());
                }else{
                    // The returned array holds the goods that stay, which are the unchecked ones.
                    list.add(entry.getValue());
                }
            }
            for (String key:removeList){
                carList.remove(key);
            }
            localSave();
            return list;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when something above threw, in which case the caller sees an empty cart
        // list.
        return new JSONArray();
    }

    //对所有商品参数进行更新
    public void checkALL(boolean ischeck){
        Set<String> keysSet = carList.keySet();
        for (String key:keysSet){
            JSONObject goods=carList.get(key);
            // Entries are mutated in place, so objects previously handed out by getList see the
            // new flag.
            goods.put("check",ischeck);
        }
        localSave();
    }
    public JSONArray getSubmitList(){
        JSONArray list=new JSONArray();
        Set<String> keysSet = carList.keySet();
        for (String key:keysSet){
            JSONObject goods=carList.get(key);
            if(goods!=null){
                if(!goods.isEmpty()){
                    // Only checked, non-empty entries go into the submission list.
                    if(goods.getBooleanValue("check")){
                        list.add(goods);
                    }
                }
            }
        }
        System.out.println("getSubmitList:  "+ Arrays.toString(list.toArray()));
        return list;
    }
    public JSONArray getList(){
        // Converts the map to JSON only for the log line below; the result is not used further.
        JSONObject json= (JSONObject) JSON.toJSON(carList);
        System.out.println(json.toJSONString());
        JSONArray list=new JSONArray();
        Set<String> keysSet = carList.keySet();
        for (String key:keysSet){
            JSONObject goods=carList.get(key);
            if(goods!=null){
                if(!goods.isEmpty()){
                    list.add(goods);
                }
            }
        }
        return  list;
    }
    public int getCount(){
        // Counts map keys, including any key left holding an empty object by removeCar(String).
        return carList.size();
    }


    public double getTotalPrice(boolean hasCheckRule){
        double cost = 0;
        Set<String> keysSet = carList.keySet();
        for (String key:keysSet){
            JSONObject goods=carList.get(key);
            // With the flag set only checked entries count; for num 2 and price 3.5 an entry adds
            // 7.0, and an entry lacking num or price adds 0.
            if(hasCheckRule){
                if(goods.getBooleanValue("check")){
                    cost+=(goods.getIntValue("num")*goods.getDoubleValue("price"));
                }
            }else {
                cost+=(goods.getIntValue("num")*goods.getDoubleValue("price"));
            }
        }
        return cost;
    }


    public double getTotalPrice(){
        double cost=0;
        Set<String> keysSet = carList.keySet();
        for (String key:keysSet){
            JSONObject goods=carList.get(key);
            // Sums every entry regardless of check, giving the same result as
            // getTotalPrice(false).
            cost+=(goods.getIntValue("num")*goods.getDoubleValue("price"));
        }
        return cost;
    }
    public double getCheckedPrice(){
        double cost=0;
        Set<String> keysSet = carList.keySet();
        for (String key:keysSet){
            JSONObject goods=carList.get(key);
            if (goods.getBooleanValue("check")){
                // Sums only checked entries, the same selection as getTotalPrice(true).
                cost+=(goods.getIntValue("num")*goods.getDouble("price"));
            }
        }
        return cost;
    }

    public void removeCar(ArrayList<String> keyList) {
        for(int i=0;i<keyList.size();i++){
            // Map.remove ignores keys that are not present, and the save and log happen once after
            // all removals.
            carList.remove(keyList.get(i));
        }
        localSave();
        soutCar();
    }
}
