package co.velvitro.android.networking.v1.serializer;

import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.model.User;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.GetUserDesignAPIResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetUserDesignAPIResultSerializer implements JsonDeserializer<GetUserDesignAPIResult>{
	
	
	@Override
	public GetUserDesignAPIResult deserialize(JsonElement je, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		GetUserDesignAPIResult adAPI = new GetUserDesignAPIResult();
		
		JsonObject jo = je.getAsJsonObject();
		// Reading the common status fields as APIResult keeps this deserializer from being
		// re-entered.
		APIResult aresult = context.deserialize(je, APIResult.class);
        adAPI.setError(aresult.getError());
        adAPI.setMessage(aresult.getMessage());
        adAPI.setSuccess(aresult.isSuccess());
        adAPI.setGetapp(aresult.getGetapp());
		
        // next_page is either a page number or a boolean flag
        if(jo.get("next_page")!=null){
	        // getAsInt throws on true or false, so the fallback maps true to 0 and false to -1.
	        try{
	        	adAPI.nextPage = jo.get("next_page").getAsInt();
	        }catch(Exception e){
	        	adAPI.nextPage = jo.get("next_page").getAsBoolean() ? 0 : -1;
	        }
        }
        if(jo.get("page")!=null){
	        adAPI.page = jo.get("page").getAsInt();
        }
        if(jo.get("tees_per_page")!=null){
	        adAPI.teesPerPage = jo.get("tees_per_page").getAsInt();
        }
        
        if(jo.get("is_like")!=null){
	        adAPI.isLike = jo.get("is_like").getAsBoolean();
        }
        // designs is read only inside this branch; with no designer key, designs stays null.
        if(jo.get("designer")!=null){
	        User user = context.deserialize(jo.get("designer").getAsJsonObject(), User.class);
	        adAPI.designer = user;
	        
	        JsonArray arr = jo.get("designs").getAsJsonArray();
	        adAPI.designs = new ArrayList<TeeDesign>();
        	// Each element goes through the context, so any TeeDesign adapter registered there
        	// applies.
        	for (int i = 0; i < arr.size(); i++) {
        		TeeDesign order = context.deserialize(arr.get(i), TeeDesign.class);
        		adAPI.designs.add(order);
        	}
        }
        
		return adAPI;
	}

}
