/*
 * Keeps a small local SQLite store of the current order: one table holds an order id and another
 * holds running totals of cart quantity, subtotal and a time value. addOrder and addQuantity
 * insert a row when their table is empty and otherwise overwrite every row, so each table holds at
 * most one row as written here. The increase, decrease and delete methods read the current sums,
 * adjust them and write them back, which only has an effect after addQuantity has created the row;
 * dropTable empties both tables so the insert branches run again.
 */
package com.norsatix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "orderdata";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ORDER = "ordertable";
    private static final String ID = "id";
    private static final String TABLE_QUANTITY = "quantity";
    private static final String ORDER_ID = "orderid";
    private static final String QUANTITY = "quantity";
    private static final String SUBTOTAL = "subtotal";
    private static final String TIME = "time";



    private static final String CREATE_TABLE_ORDER = "CREATE TABLE " + TABLE_ORDER + "(" + ID
            + " INTEGER PRIMARY KEY,"+ORDER_ID+ " INTEGER)";
    private static final String CREATE_TABLE_QUANTITY = "CREATE TABLE " + TABLE_QUANTITY + "(" + ID
            + " INTEGER PRIMARY KEY,"+QUANTITY+" INTEGER,"+SUBTOTAL+" NUMERIC,"+TIME+" INTEGER)";

  public DBHelper(Context context)
   {
     super(context,DATABASE_NAME, null, DATABASE_VERSION);
   }
    /**
     * Runs only when the database file is first created, building both tables empty.
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
       database.execSQL(CREATE_TABLE_ORDER);
       database.execSQL(CREATE_TABLE_QUANTITY);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS CREATE_TABLE_ORDER");
       db.execSQL("DROP TABLE IF EXISTS CREATE_TABLE_QUANTITY");
    }
    /**
     * Stores orderid as the single order row: inserts on an empty table and returns the new row id
     * (or -1 if the insert fails), otherwise overwrites the existing row and returns 0 because id
     * is only assigned by insert.
     */
    public long addOrder(int orderid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ORDER_ID,orderid);
        long rowCount = DatabaseUtils.queryNumEntries(db, TABLE_ORDER);
        long id = 0;
        if (rowCount == 0)
        {
            id = db.insert(TABLE_ORDER, null, values);
        }
        else
        {
            db.update(TABLE_ORDER, values, null, null);
        }
        Log.e("insert",String.valueOf(id));
        getAllOrder();
        return id;
    }

  /**
   * Adds quantity and subtotal to the running totals, or seeds them on the first call; time is
   * replaced, not summed. For example, totals 2 and 18.5 plus addQuantity(1, 6.0, t) give 3 and
   * 24.5. The result is the inserted row id on the first call and the updated row count
   * afterwards.
   */
  public double addQuantity(int quantity,double subtotal,int time)
  {
      Log.e("addQuantity: ",quantity+":"+subtotal+":"+time);
      SQLiteDatabase db = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      long id;
      if(DatabaseUtils.queryNumEntries(db,TABLE_QUANTITY)==0)
      {
          values.put(QUANTITY, quantity);
          values.put(SUBTOTAL, subtotal);
          values.put(TIME,time);
          id = db.insert(TABLE_QUANTITY, null, values);
      }
      else {
          values.put(QUANTITY, (getTotalQuantity()+quantity));
          values.put(SUBTOTAL, (getSubTotal()+subtotal));
          values.put(TIME,time);
          id = db.update(TABLE_QUANTITY,values,null,null);
      }

      return id;
  }

   /**
    * Returns the stored order id, or 0 when no order has been saved.
    */
   public int getAllOrder()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_ORDER;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
        if(cursor.moveToFirst())
        {
            Log.e("order id",""+cursor.getInt(cursor.getColumnIndex(ORDER_ID)));
            return cursor.getInt(cursor.getColumnIndex(ORDER_ID));
        }
        else
            return 0;
        } finally {
            cursor.close();
        }
    }

    public int getTotalQuantity()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT SUM("+QUANTITY+")"+" FROM " + TABLE_QUANTITY;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
        if(cursor.moveToFirst())
        {
            Log.e("total quantity",String.valueOf(cursor.getInt(0)));
            return cursor.getInt(0);
        }
        else
            return 0;
        } finally {
            cursor.close();
        }
    }
    public double getSubTotal()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Example: a stored subtotal of 14.756 comes back as 14.76.
        String selectQuery = "SELECT ROUND(SUM("+SUBTOTAL+"),2)"+" FROM " + TABLE_QUANTITY;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
        if(cursor.moveToFirst())
        {
            Log.e("sub total",String.valueOf(cursor.getDouble(0)));
            return cursor.getDouble(0);
        }
        else
            return 0;
        } finally {
            cursor.close();
        }
    }

    public int getTime()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_QUANTITY;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
        // Reads the last row, which is the only row when the table was filled by addQuantity;
        // returns 0 on an empty table.
        if(cursor.moveToLast())
        {
            return cursor.getInt(cursor.getColumnIndex(TIME));
        }
        else
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the rows but keeps both tables, so no schema rebuild is needed.
     */
    public void dropTable()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ORDER, null, null);
        db.delete(TABLE_QUANTITY, null, null);
    }
    /**
     * Subtracts a whole line at once; with totals 5 and 40.0, deleteItem(2, 16.0, t) leaves 3 and
     * 24.0. The update has no where clause, so it changes every row and does nothing on an empty
     * table.
     */
    public void deleteItem(int quantity,double subtotal,int time)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(QUANTITY,(getTotalQuantity()-quantity));
        values.put(SUBTOTAL,(getSubTotal()-subtotal));
        values.put(TIME,time);
        db.update(TABLE_QUANTITY,values,null,null);

    }
    /**
     * Adds one unit and its price: totals 3 and 24.0 with increaseItem(8.0, t) become 4 and 32.0.
     */
    public void increaseItem(double subtotal,int time)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(QUANTITY,(getTotalQuantity()+1));
        values.put(SUBTOTAL,(getSubTotal()+subtotal));
        values.put(TIME, time);
        db.update(TABLE_QUANTITY,values,null,null);

    }

    public void decreaseItem(double subtotal,int time)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(QUANTITY,(getTotalQuantity()-1));
        values.put(SUBTOTAL,(getSubTotal()-subtotal));
        values.put(TIME,time);
        db.update(TABLE_QUANTITY,values,null,null);

    }

}
