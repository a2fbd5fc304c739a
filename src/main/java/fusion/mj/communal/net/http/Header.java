/*
 * Immutable name and value pair for one response header; toString prints both for logs.
 */
package fusion.mj.communal.net.http;

/**
 * 一个响应头
 */
public class Header {
    private final String mName;
    private final String mValue;

    /**
     * Neither argument is checked, so either may be null.
     */
    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "Header[name=" + mName + ",value=" + mValue + "]";
    }
}
