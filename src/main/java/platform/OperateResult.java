package platform;

/**
 * Result of one operation of the device key service: the result code (0 = success), the output
 * bytes, the key version used, the device unique id, the hash of the app's signing key and
 * whether the keys must be updated.
 */
public final class OperateResult {
    public int code;
    public byte[] data;
    public int keyVersion;
    public String uniqueId;
    public String appSignature;
    public boolean needUpdateKey;

    public OperateResult(int code) {
        // A code-only result has no data, keyVersion 0, no ids and needUpdateKey false.
        this(code, null, 0, null, null, false);
    }

    public OperateResult(int code, byte[] data, int keyVersion, String uniqueId, String publicKeyHash, boolean needUpdateKey) {
        this.code = code;
        this.data = data;
        this.keyVersion = keyVersion;
        this.uniqueId = uniqueId;
        // The publicKeyHash argument is stored as appSignature.
        this.appSignature = publicKeyHash;
        this.needUpdateKey = needUpdateKey;
    }

    @Override
    public String toString() {
        // Leaves out data and the ids, so a logged result shows no output bytes or device id.
        return "code:" + this.code + ";keyVersion:" + this.keyVersion + ";needUpdateKey:" + this.needUpdateKey;
    }
}
