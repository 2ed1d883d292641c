/*
 * Gson deserializer that builds a GetTeeDatasetAPIResult by hand. The common APIResult fields come
 * from a parse through the context and are copied across. The dataset text is then parsed a second
 * time into a TeeDataSet, and small_image is copied as a string. Keys absent from the object leave
 * their fields null.
 */
package co.velvitro.android.networking.v1.serializer;

import co.velvitro.android.model.TeeDataSet;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.GetTeeDatasetAPIResult;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GetTeeDatasetAPIResultSerializer implements JsonDeserializer<GetTeeDatasetAPIResult>{

	@Override
	public GetTeeDatasetAPIResult deserialize(JsonElement je,
			Type type, JsonDeserializationContext jDes) throws JsonParseException {
		GetTeeDatasetAPIResult apiResult = new GetTeeDatasetAPIResult();
		
		// The context applies any adapter registered for APIResult, and the status fields are then
		// copied one by one onto the new object.
		APIResult aresult = jDes.deserialize(je, APIResult.class);
		
		
        apiResult.setError(aresult.getError());
        apiResult.setMessage(aresult.getMessage());
        apiResult.setSuccess(aresult.isSuccess());
        apiResult.setGetapp(aresult.getGetapp());
        
        // A plain Gson with no custom adapters, which is enough for the embedded dataset text.
        Gson gson = new GsonBuilder().create();
        
        // the dataset arrives as a JSON string that holds the object
        if(je.getAsJsonObject().get("dataset")!=null){
	        String string_data=je.getAsJsonObject().get("dataset").getAsString();
	        apiResult.dataset = gson.fromJson(string_data, TeeDataSet.class);
        }
        if(je.getAsJsonObject().get("small_image")!=null){
	        apiResult.smallImage = je.getAsJsonObject().get("small_image").getAsString();
        }
      
        return apiResult;
	}

}
