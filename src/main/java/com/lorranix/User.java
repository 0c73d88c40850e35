/*
 * Keeps the logged-in user and a token in static fields. getLoginUser reloads the user from the
 * database when the cache is empty or the user has no server auth.
 */
package com.lorranix;

import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.impl.DBHelper;

public class User {
	public static UserBean loginUser;
	public static String token;
	
	public static UserBean getLoginUser() {
		if(loginUser==null || loginUser.getServerAuth()==null){
			// The isClosed flag is cleared before the database read.
			DBHelper.isClosed=false;
			loginUser = UserDaoService.getLoginUser(EternalApp.getInstance()
					.getApplicationContext());
		}
		return loginUser;
	}

	public static void setLoginUser(UserBean loginuser) {
		loginUser = loginuser;
	}
}
