/* Stand-in for Fast Android Networking's Parser (not served): converts a response body; its
 * Factory is what AndroidNetworking.setParserFactory takes. */
package com.androidnetworking.interfaces;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public interface Parser<F, T> {

    T convert(F value) throws IOException;

    abstract class Factory {

        public abstract Parser<ResponseBody, ?> responseBodyParser(Type type);
    }
}
