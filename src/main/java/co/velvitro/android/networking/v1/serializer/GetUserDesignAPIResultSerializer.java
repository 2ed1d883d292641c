/*
 * Gson deserializer that assembles a GetUserDesignAPIResult. It copies the common APIResult fields
 * from a context parse, then reads the paging fields and is_like. Only when a designer object is
 * present does it also read the designer and each entry of designs through the context. Absent
 * keys keep the field defaults of 0, false or null.
 */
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
		GetUserDesignAPIResult userDesignAPI = new GetUserDesignAPIResult();
		
		JsonObject jo = je.getAsJsonObject();
		APIResult aresult = context.deserialize(je, APIResult.class);
        userDesignAPI.setError(aresult.getError());
        userDesignAPI.setMessage(aresult.getMessage());
        userDesignAPI.setSuccess(aresult.isSuccess());
        userDesignAPI.setGetapp(aresult.getGetapp());
		
        // next_page is either a page number or a boolean flag
        if(jo.get("next_page")!=null){
	        try{
	        	// getAsInt throws on a boolean, so the catch maps true to 0 and false to -1, while
	        	// a number such as 3 is kept as 3.
	        	userDesignAPI.nextPage = jo.get("next_page").getAsInt();
	        }catch(Exception e){
	        	userDesignAPI.nextPage = jo.get("next_page").getAsBoolean() ? 0 : -1;
	        }
        }
        if(jo.get("page")!=null){
	        userDesignAPI.page = jo.get("page").getAsInt();
        }
        if(jo.get("tees_per_page")!=null){
	        userDesignAPI.teesPerPage = jo.get("tees_per_page").getAsInt();
        }
        
        if(jo.get("is_like")!=null){
	        userDesignAPI.isLike = jo.get("is_like").getAsBoolean();
        }
        if(jo.get("designer")!=null){
	        // designer must be a JSON object here, or getAsJsonObject throws.
	        User user = context.deserialize(jo.get("designer").getAsJsonObject(), User.class);
	        userDesignAPI.designer = user;
	        
	        // designs is read only inside the designer branch and must then be an array; with no
	        // designer, designs stays null even if the response lists some.
	        JsonArray arr = jo.get("designs").getAsJsonArray();
	        userDesignAPI.designs = new ArrayList<TeeDesign>();
        	for (int i = 0; i < arr.size(); i++) {
        		TeeDesign design = context.deserialize(arr.get(i), TeeDesign.class);
        		userDesignAPI.designs.add(design);
        	}
        }
        
		return userDesignAPI;
	}

}
