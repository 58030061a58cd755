// Stand-in for the host's network library: a request body with its MIME type.
package app.wrapper.baselib.ttnet;

public class TypedByteArray {
    private final String mimeType;
    private final byte[] bytes;

    /**
     * @param fileNames part names of a multipart body; this stand-in sends plain bodies only
     */
    public TypedByteArray(String mimeType, byte[] bytes, String[] fileNames) {
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    public String mimeType() {
        return mimeType;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
