/*
 * Thin wrapper over an ORMLite Dao for cartoon rows, taken from the shared DBHelper. Unlike the
 * other daos here, it passes every SQLException up to the caller.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.CartoonBean;
import com.lorranix.db.impl.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class CartoonDao {

	
	private Context context;
	private Dao<CartoonBean, Integer> dao;
	private DBHelper dbHelper = null;
	
	public CartoonDao(Context context) {
		this.context = context;
		try {
			dao = getHelper().getCartoonDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
        }
        return dbHelper;
    }
	
	
	/**
	 * createIfNotExists skips a bean whose id is already stored.
	 */
	public void addCartoon(CartoonBean cartoonBean) throws SQLException {
		dao.createIfNotExists(cartoonBean);
	}
	
	/**
	 * Not batched: each bean is its own createIfNotExists call, and an exception stops the loop at
	 * the failing bean.
	 */
	public void addCartoons(List<CartoonBean> cartoonBeans) throws SQLException {
		for (CartoonBean cartoonBean : cartoonBeans) {
			addCartoon(cartoonBean);
		}
	}

	public void deleteCartoon(CartoonBean cartoonBean) throws SQLException {
		dao.delete(cartoonBean);
	}
	
	public void deleteCartoons(List<CartoonBean> cartoonBean) throws SQLException {
		dao.delete(cartoonBean);
	}

	public void updateCartoon(CartoonBean cartoonBean) throws SQLException {
		dao.update(cartoonBean);
	}
	
	/**
	 * Uses the same per-item loop as addCartoons, so a failure stops at that bean.
	 */
	public void updateCartoons(List<CartoonBean> cartoonBeans) throws SQLException {
		for (CartoonBean cartoonBean : cartoonBeans) {
			updateCartoon(cartoonBean);
		}
	}
	
	/**
	 * The id arrives as text, so "12" is looked up as 12, and a non-numeric string throws
	 * NumberFormatException before any query. queryForId gives null when no row has that id.
	 */
	public CartoonBean getCartoon(String cartoonId) throws NumberFormatException, SQLException {
		return dao.queryForId(Integer.valueOf(cartoonId));
	}
	
	public List<CartoonBean> getCartoons() throws SQLException {
		return dao.queryForAll();
	}
	
}
