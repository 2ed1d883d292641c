/*
 * Gson deserializer that assembles a TeeStreamResult. The common APIResult fields are copied from
 * a context parse, then next_page, page, tees_per_page and designs are read when present. Each
 * design goes through the context, so any adapter registered for TeeDesign applies. Absent keys
 * leave the defaults of 0 or null.
 */
package co.velvitro.android.networking.v1.serializer;

import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.TeeStreamResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TeeStreamAPIResultSerializer implements JsonDeserializer<TeeStreamResult>{
	
	
	@Override
	public TeeStreamResult deserialize(JsonElement je, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		TeeStreamResult streamAPI = new TeeStreamResult();
		
		JsonObject jo = je.getAsJsonObject();
		APIResult aresult = context.deserialize(je, APIResult.class);
		streamAPI.setError(aresult.getError());
        streamAPI.setMessage(aresult.getMessage());
        streamAPI.setSuccess(aresult.isSuccess());
        streamAPI.setGetapp(aresult.getGetapp());
		
        // next_page is either a page number or a boolean flag
        if(jo.get("next_page")!=null){
	        try{
	        	// getAsInt throws on a boolean, so the catch turns true into 0 and false into -1;
	        	// for example, false gives -1.
	        	streamAPI.next_page = jo.get("next_page").getAsInt();
	        }catch(Exception e){
	        	streamAPI.next_page = jo.get("next_page").getAsBoolean() ? 0 : -1;
	        }
        }
        if(jo.get("page")!=null){
	        streamAPI.page = jo.get("page").getAsInt();
        }
        if(jo.get("tees_per_page")!=null){
	        streamAPI.tees_per_page = jo.get("tees_per_page").getAsInt();
        }
        
        if(jo.get("designs")!=null){
	        JsonArray arr = jo.get("designs").getAsJsonArray();
	        // Each call builds a fresh list, so an empty designs array yields an empty list rather
	        // than null.
	        streamAPI.designs = new ArrayList<TeeDesign>();
        	for (int i = 0; i < arr.size(); i++) {
        		TeeDesign design = context.deserialize(arr.get(i), TeeDesign.class);
        		streamAPI.designs.add(design);
        	}
        }
        
		return streamAPI;
	}

}
