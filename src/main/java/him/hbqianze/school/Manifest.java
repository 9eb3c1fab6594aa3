package him.hbqianze.school;

/** Helper class used to hold permission sets */
public final class Manifest {
  /**
   * Holds the app's custom permission names as string constants.
   */
  public static final class permission {
    /** Allows an application to receive JPush messages from the JPush server.  */
    public static final String JPUSH_MESSAGE = "him.hbqianze.school.permission.JPUSH_MESSAGE";
  }
}
