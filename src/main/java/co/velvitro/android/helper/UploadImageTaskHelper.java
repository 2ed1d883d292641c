/*
 * Keeps pending image-upload tasks in a map keyed by tee id and in the UploadImageTask
 * content-provider table. The constructor loads every table row into the map. addTask and
 * removeTask then change the map and the table together, so the two stay in step as long as
 * callers go through these methods.
 */
package co.velvitro.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import co.velvitro.android.data.provider.VelvitroContent;
import co.velvitro.android.model.UploadImageTask;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadImageTaskHelper {

    public HashMap<String, UploadImageTask> taskItems;

    public UploadImageTaskHelper(Context appCtx) {

        // A new instance has no map yet, so this load runs on every construction.
        if (taskItems == null) {

            ArrayList<UploadImageTask> taskArr = new ArrayList<UploadImageTask>();
            // A null projection returns all columns, and each value is read at the index that the
            // Columns enum gives for it.
            Cursor cursor = appCtx.getContentResolver().query(VelvitroContent.UploadImageTask.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                UploadImageTask task = new UploadImageTask();
                task.teeId = cursor.getString(VelvitroContent.UploadImageTask.Columns.TEE_ID.getIndex());
                task.objectId = cursor.getString(VelvitroContent.UploadImageTask.Columns.OBJECT_ID.getIndex());
                task.imageUri = cursor.getString(VelvitroContent.UploadImageTask.Columns.IMAGE_URI.getIndex());

                taskArr.add(task);
            }
            cursor.close();

            taskItems = new HashMap<String, UploadImageTask>();
            for (UploadImageTask task : taskArr) {
                // If two rows share a tee id, the later row replaces the earlier one in the map.
                taskItems.put(task.teeId, task);
            }
        }

        Log.d("UploadImageTaskHelper", "Number of Task: " + taskItems.size());

    }

    public UploadImageTask addTask(Context appCtx,String teeId, String objectId, String imageUri) {
        UploadImageTask task = new UploadImageTask();
        task.teeId = teeId;
        task.objectId = objectId;
        task.imageUri = imageUri;

        // A task with the same tee id replaces the existing map entry.
        taskItems.put(teeId, task);

        ContentValues values = new ContentValues();
        values.put(VelvitroContent.UploadImageTask.Columns.TEE_ID.getName(), teeId);
        values.put(VelvitroContent.UploadImageTask.Columns.OBJECT_ID.getName(), objectId);
        values.put(VelvitroContent.UploadImageTask.Columns.IMAGE_URI.getName(), imageUri);
        appCtx.getContentResolver().insert(VelvitroContent.UploadImageTask.CONTENT_URI, values);

        return task;
    }


    public void removeTask(Context appCtx, String teeId) {
        // Deletes every row with this tee id, then drops the map entry.
        appCtx.getContentResolver().delete(VelvitroContent.UploadImageTask.CONTENT_URI, VelvitroContent.UploadImageTask.Columns.TEE_ID.getName() + " = ?", new String[]{teeId});
        taskItems.remove(teeId);
    }


}
