package android.os;

public class SystemProperties {
    /*
     * Stub that always returns null.
     */
    public static String get(String key){
        return null;
    };
}
