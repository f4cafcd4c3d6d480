// Stand-in for khandroid's StringBody: httpmime's StringBody.
package khandroid.ext.apache.http.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

    public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
        super(text, charset);
    }
}
