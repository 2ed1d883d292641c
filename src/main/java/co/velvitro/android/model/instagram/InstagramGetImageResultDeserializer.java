/*
 * Builds an InstagramGetImageResult by hand from a JSON object so that each media item is kept
 * twice: once parsed through Gson's context and once as its raw JSON text. It takes effect only
 * when registered as a type adapter for InstagramGetImageResult.
 */
package co.velvitro.android.model.instagram;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InstagramGetImageResultDeserializer
    implements JsonDeserializer<InstagramGetImageResult> {

  @Override
  public InstagramGetImageResult deserialize(JsonElement json, Type type,
      JsonDeserializationContext context) throws JsonParseException {
    final JsonObject jsonObject = json.getAsJsonObject();
    final InstagramGetImageResult instagramGetImageResult = new InstagramGetImageResult();
    JsonElement dataJSON = jsonObject.get("data");
    // A missing "data" key leaves both lists null rather than empty.
    if (dataJSON != null) {
      final JsonArray jsonArray = dataJSON.getAsJsonArray();
      instagramGetImageResult.data = new ArrayList<InstagramData>();
      instagramGetImageResult.dataJSONs = new ArrayList<String>();
      // Both lists grow in step, so dataJSONs.get(i) is the JSON text of data.get(i); with three
      // items, both lists end at size three.
      for (int i = 0, n = jsonArray.size(); i < n; ++i) {
        instagramGetImageResult.data.add(
            context.<InstagramData>deserialize(jsonArray.get(i), InstagramData.class));
        instagramGetImageResult.dataJSONs.add(jsonArray.get(i).toString());
      }
    }
    JsonElement paginationJSON = jsonObject.get("pagination");
    // A missing "pagination" key leaves pagination null.
    if (paginationJSON != null) {
      instagramGetImageResult.pagination = context.<InstagramPagination>deserialize(
          jsonObject.get("pagination").getAsJsonObject(), InstagramPagination.class);
    }
    return instagramGetImageResult;
  }
}
