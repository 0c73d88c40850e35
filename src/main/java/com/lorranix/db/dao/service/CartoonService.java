/*
 * Wraps CartoonDao and catches java.sql.SQLException in every method, printing the stack trace
 * instead of throwing. Because of this, a failure reaches callers only as a missing result.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.CartoonBean;
import com.lorranix.db.dao.CartoonDao;

import java.sql.SQLException;
import java.util.List;

public class CartoonService {

	public static void addCartoons(Context context, List<CartoonBean> cartoonBeans){
		try {
			new CartoonDao(context).addCartoons(cartoonBeans);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public static void deleteCartoons(Context context){
		CartoonDao cartoonDao = new CartoonDao(context);
		try {
			// Deletes everything by first reading all cartoons and handing that list back to
			// deleteCartoons on the same DAO instance.
			cartoonDao.deleteCartoons(cartoonDao.getCartoons());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public static CartoonBean getCartoon(Context context, String cartoonId){
		try {
			return new CartoonDao(context).getCartoon(cartoonId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached when getCartoon throws NumberFormatException or SQLException, so those failures
		// come back as null.
		return null;
	}
	
	public static List<CartoonBean> getCartoons(Context context){
		// Stays null if the query throws, so callers must check for null as well as for an empty
		// list.
		List<CartoonBean> cartoonBeans = null;
		try {
			cartoonBeans = new CartoonDao(context).getCartoons();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cartoonBeans;
	}
}
