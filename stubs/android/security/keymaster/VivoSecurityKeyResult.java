package android.security.keymaster;

/**
 * Stand-in for the device's key-service result class (android.security.keymaster.VivoSecurityKeyResult), which exists
 * only on the maker's phones. The app only tests for it with instanceof and reads its fields.
 */
public class VivoSecurityKeyResult {
    public int resultCode;
    public byte[] operateData;
    public int keyVersion;
    public String uniqueId;
    public String publicKeyHash;
    public boolean needUpdateKey;
}
