/* Stand-in for Fast Android Networking's GsonParserFactory (not served): parses response bodies
 * with the given Gson. */
package com.androidnetworking.gsonparserfactory;

import com.androidnetworking.interfaces.Parser;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Response bodies only; the library's factory also parses request bodies and has a no-argument
 * constructor.
 */
public class GsonParserFactory extends Parser.Factory {

    private final Gson gson;

    public GsonParserFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Parser<ResponseBody, ?> responseBodyParser(final Type type) {
        return new Parser<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    return gson.fromJson(value.charStream(), type);
                } finally {
                    value.close();
                }
            }
        };
    }
}
