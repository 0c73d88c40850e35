/*
 * Static pass-throughs to OrderDao for saving, querying and deleting OrderBean rows, each call
 * building a new dao from the Context. Queries are scoped by uid, and further narrowed by order
 * number or pay state. The delete methods hand back the dao's int result unchanged.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.dao.OrderDao;

import java.util.List;

public class OrderDaoService
{
    /**
     * 添加并更新
     */
    public static void addOrUpdate(Context context, OrderBean orderBean)
    {
        OrderDao orderDao = new OrderDao(context);
        orderDao.addOrUpdate(orderBean);
    }
    /**
     * 添加并更新
     */
    public static void addOrUpdate(Context context, List<OrderBean> orderBeans)
    {
        OrderDao orderDao = new OrderDao(context);
        orderDao.addOrUpdate(orderBeans);
    }

    public static List<OrderBean> queryOrders(Context context, String uid)
    {
        OrderDao orderDao = new OrderDao(context);
        return orderDao.queryBeans(uid);
    }

    /**
     * Combines uid and orderNumber to fetch a single bean rather than a list.
     */
    public static OrderBean queryOrderByNumber(Context context, String uid, String orderNumber)
    {
        OrderDao orderDao = new OrderDao(context);
        return orderDao.queryBeanByOrderNumber(uid, orderNumber);
    }

    /**
     * payState is forwarded as a raw int, and its allowed values are set by the dao's data.
     */
    public static List<OrderBean> queryOrdersByPayState(Context context,
            String uid, int payState)
    {
        OrderDao orderDao = new OrderDao(context);
        return orderDao.queryBeansByPayState(uid, payState);
    }

    /**
     * Deletes the whole list in one dao call and returns its int result, unlike addOrUpdate for
     * lists, which returns nothing.
     */
    public static int delOrders(Context context, List<OrderBean> orderBeans)
    {
        OrderDao orderDao = new OrderDao(context);
        return orderDao.delOrders(orderBeans);
    }

    public static int delOrder(Context context, OrderBean orderBean)
    {
        OrderDao orderDao = new OrderDao(context);
        return orderDao.delOrder(orderBean);
    }
}
