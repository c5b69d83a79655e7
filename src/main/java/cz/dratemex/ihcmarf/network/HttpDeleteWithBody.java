package cz.dratemex.ihcmarf.network;

import org.apache.http.client.methods.HttpPost;

// A POST request that reports DELETE as its method, so that a body can be sent with it.
class HttpDeleteWithBody extends HttpPost {

    public HttpDeleteWithBody() {
        super();
    }

    public HttpDeleteWithBody(String url) {
        super(url);
    }

    /**
     * Only the method name changes. Entity handling is inherited from HttpPost.
     */
    public String getMethod() {
        return "DELETE";
    }
}
