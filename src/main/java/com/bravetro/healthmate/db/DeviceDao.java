/*
 * Reads and writes the device table that OpenHelper creates, one statement per call. Each method
 * opens the database through the helper and closes it before returning, so no connection is kept
 * between calls.
 */
package com.bravetro.healthmate.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravetro.healthmate.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理数据库逻辑的类
 */
public class DeviceDao {

    private OpenHelper helper = null;
    
    public DeviceDao(Context context){
        helper = new OpenHelper(context);
    }
    
    //添加
    public void addDevice(DeviceBean device){
        // The table has no key, so adding the same id twice yields two rows.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into device(id,name,status)values(?,?,?)",
                new Object[]{device.getId(),device.getName(),device.getStatus()});
        db.close();
    }

    //删除,根据id删除
    public void deleteDevice(String id){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row with this id, which may be several because duplicates are allowed.
        db.execSQL("delete from device where id=?",new String[]{id});
        db.close();
    }

    //跟新数据,
    public void updateDevice(DeviceBean device){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Every row sharing the id gets the new name and status; an unknown id changes nothing.
        db.execSQL("update device set name=?,status=?" +
                "where id=?",new Object[]{device.getName(),device.getStatus(),device.getId()});
        db.close();
    }

    //查询返回结果的list的数据
    public List<DeviceBean> selectDevice(){
        List<DeviceBean> list = new ArrayList<DeviceBean>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from device", null);

            // Columns are looked up by name, so their order in the table does not matter. An empty
            // table gives an empty list, and an exception part way returns the rows read so far.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                DeviceBean device = new DeviceBean(id,name,status);
                list.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
}
