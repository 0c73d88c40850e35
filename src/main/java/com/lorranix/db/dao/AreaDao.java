/*
 * Reads area rows from the database behind FinalDBHelper, which is separate from the DBHelper used
 * for alarms and albums. getByLevel and getByPid each filter on one column through the Dao.
 * getIdByName goes from a title back to an area_id with a raw SQL query and a hand-written row
 * mapper. Query errors are printed and give null lists or -1.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.AreaBean;
import com.lorranix.db.impl.FinalDBHelper;
import com.j256.ormlite.android.apptools.FinalOpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaDao {

    private Context context;
    /**
     * Null if getAreaDataDao throws in the constructor.
     */
    private Dao<AreaBean, Integer> dao;
    private FinalDBHelper dbHelper = null;


    public AreaDao(Context context) {
        this.context = context;
        try {
            dao = getHelper().getAreaDataDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public FinalDBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = FinalOpenHelperManager.getHelper(context, FinalDBHelper.class);
        }
        return dbHelper;
    }

    /**
     * Null, not an empty list, when the query throws.
     */
    public List<AreaBean> getByLevel(int level) {
        List<AreaBean> list = null;
        try {
            list = dao.queryForEq("level", level);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<AreaBean> getByPid(int pid) {
        List<AreaBean> list = null;
        try {
            list = dao.queryForEq("pid", pid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public int getIdByName(String title) {
        int id = -1;
        try {
            List<AreaBean> areas = new ArrayList<AreaBean>();
            // Each row is copied into a column-name map, so the fields are read by name rather
            // than by their position in the select * result.
            RawRowMapper<AreaBean> fMapper = new RawRowMapper<AreaBean>() {
                    @Override
                    public AreaBean mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        Map<String, String> map = new HashMap<String, String>();
                        for (int i = 0; i < columnNames.length; ++i) {
                                map.put(columnNames[i], resultColumns[i]);
                            }
                        AreaBean area = new AreaBean();
                        // Integer.valueOf throws NumberFormatException for a null or non-numeric
                        // value; that is not a SQLException, so the catch below does not handle
                        // it.
                        area.setArea_id(Integer.valueOf( map.get("area_id")));
                        area.setLevel(Integer.valueOf( map.get("level")));
                        area.setPid(Integer.valueOf( map.get("pid")));
                        area.setTitle(map.get("title"));
                        return area;
                    }
                };

            // The title is bound to the ? placeholder instead of being joined into the SQL text.
            GenericRawResults<AreaBean> rawrowResults = dao.queryRaw("select * from rm_area where title = ?", fMapper, title);
            for (AreaBean area : rawrowResults) {
                areas.add(area);
            }
            if (areas.isEmpty()) {
                return id;
            }
            // Several areas may share a title; the first in result order wins. For example, a
            // title with no rows leaves the list empty and returns -1.
            return areas.get(0).getArea_id();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }


}
