/*
 * Static facade over MessageDao for stored messages: each method opens a new MessageDao from the
 * Context and adds, deletes, updates or queries messages. Most calls are scoped by uid together
 * with a type, group id, message id or creation time. Several query methods post-filter the DAO
 * result, leaving out messages whose status is 1. getPhotoMessages merges unsynchronized and
 * regular type-1 messages into one list. Some methods are synchronized on the class, so those run
 * one at a time against each other, while the rest take no lock.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.MessageDao;
import com.lorranix.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * info:对message的一些操作
 */
public class MessageService {
	
	/**
	 * 增加一条message信息
	 * info:messageDao已经返回了messageBean
	 * @param context
	 * @param messageBean
	 * @return
	 */
	public static MessageBean addMessage(Context context, MessageBean messageBean){
		return new MessageDao(context).addMessage(messageBean);
	}
	
	/**
	 * 增加多条message信息
	 * @param context
	 * @param messageBeans
	 */
	public static synchronized void addMessages(Context context, List<MessageBean> messageBeans){
		// Synchronized on MessageService.class, so batch inserts do not overlap other synchronized
		// methods here such as deleteMessageByGroupId; unsynchronized methods are not blocked by
		// it.
		new MessageDao(context).addMessages(messageBeans);
	}

    public static void addMessagesDes(Context context, List<MessageBean> messageBeans){
        // Unlike addMessages this is not synchronized, and it calls the DAO's addMessagesDes
        // variant.
        new MessageDao(context).addMessagesDes(messageBeans);
    }
	/**
	 * 删除一条message信息
	 * @param context
	 * @param messageBean
	 */
	public static Integer deleteMessage(Context context, MessageBean messageBean){
		return new MessageDao(context).deleteMessage(messageBean);
	}
	
	/**
	 * 根据messageId删除message
	 * @param context
	 * @param messageId
	 * @return
	 */
	public static Integer deleteMessage(Context context, String messageId){
		return new MessageDao(context).deleteMessage(messageId);
	}

    public static Integer deleteMessageBycreatetime(Context context, long createtime){
        // Deletes by the creation time value alone; no uid is passed to the DAO.
        return new MessageDao(context).deleteMessageBycreatetime(createtime);
    }
	/**
	 * 删除多条message信息
	 * @param context
	 * @param messageBeans
	 */
	public static Integer deleteMessages(Context context, List<MessageBean> messageBeans){
		return new MessageDao(context).deleteMessages(messageBeans);
	}
	
	/**
	 * 更新message信息（最主要用这个函数进行新建messageBeans或者更新）区别主要先查询1 message 存在
	 * 不存在则添加进去
	 * @param context
	 * @param messageBeans
	 */
	public static void createOrUpdateMessages(Context context, List<MessageBean> messageBeans){
		// Delegates to MessageDao.updateMessages, the same call that updateMessages below makes,
		// so any insert-if-missing behaviour comes from that DAO method.
		new MessageDao(context).updateMessages(messageBeans);
	}
	
	/**
	 * 根据uid和group_id删除message
	 * @param context
	 * @param group_id
	 * @param uid
	 * @return
	 */
	public static synchronized Integer deleteMessageByGroupId(Context context, int group_id, String uid){
		return new MessageDao(context).deleteMessageByGroupId(group_id, uid);
	}
	
	/**
	 * 更新一条message
	 * @param context
	 * @param messageBean
	 * @return
	 */
	public static Integer updateMessage(Context context, MessageBean messageBean){
		return new MessageDao(context).updateMessage(messageBean);
	}
	
	public static void updateMessages(Context context, List<MessageBean> messageBeans){
		new MessageDao(context).updateMessages(messageBeans);
	}
	/**
	 * 按条件查找信息
	 * @param context
	 * @param condition
	 * @param uid
	 * @return
	 */
    public static synchronized List<MessageBean> getMessagesByTypeSQL(Context context, String condition, String uid){
        MessageDao dao = new MessageDao(context);
        // condition is passed through to the DAO exactly as given.
        return dao.getMessagesByTypeSQL(condition, uid);
    }

    public static List<MessageBean> getMessagesByPage(Context context, String uid){
        MessageDao dao = new MessageDao(context);
        // No page index is passed from here, only uid.
        return dao.getNextPageMessagesByTypeSQL(uid);
    }
    public static List<MessageBean> getMessagesByTypeGroupId(Context context, int type, String uid, int groupId){
        MessageDao dao = new MessageDao(context);
            List<MessageBean> messageBeansRet = new ArrayList<MessageBean>();
            List<MessageBean> messageBeans = new ArrayList<MessageBean>();
            messageBeans = dao.getMessagesByType(type, uid);
            // Messages with status 1 are left out, and a null or empty DAO result gives a new
            // empty list, so this method does not return null.
            if(messageBeans != null && messageBeans.size() > 0){
                for(MessageBean messageBean : messageBeans){
                    if(messageBean.getStatus() != 1){
                        messageBeansRet.add(messageBean);
                    }
                }
                return messageBeansRet;
            }else{
                return messageBeansRet;
            }
    }


	/**
	 * 分类查找信息
	 * 上层拿出来数据后应该判断是否是status
	 * @param context
	 * @param type
	 * @param uid
	 * @return
	 */
	public static List<MessageBean> getMessagesByType(Context context, int type, String uid){
		MessageDao dao = new MessageDao(context);
			List<MessageBean> messageBeansRet = new ArrayList<MessageBean>();
			List<MessageBean> messageBeans = new ArrayList<MessageBean>();
			messageBeans = dao.getMessagesByType(type, uid);
			// Same filtering as above: status 1 is dropped, and a null or empty DAO result becomes
			// an empty list.
			if(messageBeans != null && messageBeans.size() > 0){
				for(MessageBean messageBean : messageBeans){
					if(messageBean.getStatus() != 1){
						messageBeansRet.add(messageBean);
					}
				}
				return messageBeansRet;
			}else{
				return messageBeansRet;
			}
	}

    public static List<MessageBean> getPhotoMessages(Context context, String uid) {
        // Type 1 is fixed here, and both lists are read for the same uid; the unsynchronized list
        // is used as returned, without a status filter.
        List<MessageBean> synchroList = MessageService.getMessagesNotSynchroByType(context, uid, 1);
        List<MessageBean> nomalList = MessageService.getMessagesByType(context, 1, uid);
        if (nomalList.size() > 0 && synchroList.size() > 0) {
            for (MessageBean messageBean : synchroList) {
                // List.remove uses MessageBean.equals, so a regular message is dropped only when
                // it equals an unsynchronized one; this keeps each such message once in the merged
                // result.
                boolean removed = nomalList.remove(messageBean);
                AppLog.d("TTT", "b = " + removed);
            }
        }
        // Unsynchronized messages come first, in reverse of the DAO order, followed by the
        // remaining regular messages; for example unsynchronized [a, b] and regular [b, c] give
        // [b, a, c].
        Collections.reverse(synchroList);
        synchroList.addAll(nomalList);

        return synchroList;
    }

	/**
	 * 分类查找信息（type message），按倒序返回
	 * 上层拿出来数据后应该判断是否是status
	 * @param context
	 * @param type
	 * @param uid
	 * @return
	 */
	public static List<MessageBean> getMessagesByTypeDes(Context context, int type, String uid){
		MessageDao dao = new MessageDao(context);
			List<MessageBean> messageBeansRet = new ArrayList<MessageBean>();
			List<MessageBean> messageBeans = dao.getMessagesByType(type, uid);
			if(messageBeans != null && messageBeans.size() > 0){
				// Walks the list backwards, so the result is the DAO order reversed, still without
				// status 1; for example [m1, m2 (status 1), m3] gives [m3, m1].
				for(int i = messageBeans.size() - 1; i >= 0; i--){
					if(messageBeans.get(i).getStatus() != 1){
						messageBeansRet.add(messageBeans.get(i));
					}
				}
				return messageBeansRet;
			}else{
				return messageBeansRet;
			}
	}
	
	/**
	 * 查找所有信息
	 * @param context
	 * @param uid
	 * @return
	 */
	public static List<MessageBean> getMessages(Context context, String uid){
		MessageDao dao = new MessageDao(context);
			return dao.getMessages(uid);
	}
	
	/**
	 * 根据主键id 获取对应的message
	 * @param context
	 * @param id
	 * @return
	 */
	public static MessageBean getMessageById(Context context, int id){
			return new MessageDao(context).getMessageById(id);
	}
	
	/**
	 * 根据uid、判断此 groupid是否存在，有的话则返回之
	 * @param context
	 * @param groupId
	 * @param uid
	 * @return
	 */
	public static synchronized List<MessageBean> getMessageByGroupId(Context context, int groupId, String uid){
		MessageDao dao = new MessageDao(context);
			return dao.getMessageByGroupId(groupId, uid);
	}

	public static synchronized List<MessageBean> getMessageByGroupIdCreatetime(Context context, int groupId, String uid, long tiems){
		MessageDao dao = new MessageDao(context);
		// tiems is passed to the DAO as the creation-time argument alongside groupId and uid.
		return dao.getMessageByGroupIdCreatetime(groupId, uid, tiems);
	}
	/***
	 * 查找未删除的分类数据 (备注，待添鱼，收藏。。。。)
	 * @param context
	 * @param type
	 * @param uid
	 * @return
	 */
	public static List<MessageBean> getMessagesNotDeleteByType(Context context, int type, String uid){
		List<MessageBean> messageBeansRet = new ArrayList<MessageBean>();
		// getMessagesByType has already left out status 1, so this loop returns the same messages
		// in the same order.
		List<MessageBean> messageBeans = getMessagesByType(context, type, uid);
		for(MessageBean messageBean : messageBeans){
			if(messageBean.getStatus() != 1){
				messageBeansRet.add(messageBean);
			}
		}
		return messageBeansRet;
	}
	
	
	/**
	 * 判断是否包含备注
	 * @param context
	 * @param groupId
	 * @param uid
	 * @return
	 */
	public static boolean hasNotes(Context context, int groupId, String uid){
		List<MessageBean> messages = MessageService.getMessageByGroupId(context, groupId, uid);
		// True when at least one message exists for this group id and uid, whatever its type or
		// status.
		return messages.size() > 0 ? true:false;
	}
	
	
	/**
	 * 根据uid、判断此 groupname是否存在，有的话则返回之
	 * @param context
	 * @param groupName
	 * @param uid
	 * @return
	 */
	public static List<MessageBean> getMessageByGroupName(Context context, String groupName, String uid){
			return new MessageDao(context).getMessageByGroupName(groupName, uid);
	}
	
	/**
	 * 判断此 msgid是否存在，有的话则返回之
	 * @param context
	 * @param msgId
	 * @return
	 */
	public static List<MessageBean> getMessageByMsgId(Context context, String msgId){
			// Matches by msgId alone, with no uid scope.
			return new MessageDao(context).getMessageByMsgId(msgId);
	}

	/**
	 * 获取所有未同步的信息
	 * @param context
	 * @param uid
	 * @return
	 */
    public static List<MessageBean> getMessagesNotSynchro(Context context, String uid){
        MessageDao dao = new MessageDao(context);
        return dao.getMessagesNotSynchro(uid);
    }

	/**
	 * 获取分类下所有的未同步的数据
	 * @param context
	 * @param uid
	 * @param type
	 * @return
	 */
    public static List<MessageBean> getMessagesNotSynchroByType(Context context, String uid, int type){
        MessageDao dao = new MessageDao(context);
        // Supplies the unsynchronized part of getPhotoMessages.
        return dao.getMessagesNotSynchroByType(uid, type);
    }
	/**
	 * 根据uid和message type删除message
	 * @param context
	 * @param type
	 * @param uid
	 * @return
	 */
	public static Integer deleteMessageByType(Context context, int type, String uid){
			return new MessageDao(context).deleteMessageByType(type, uid);
	}

	/**
	 * 根据uid和message type删除message(不包括同步的)
	 * @param context
	 * @param type
	 * @param uid
	 * @return
	 */
    public static synchronized Integer deleteMessageByTypeExceptSyn(Context context, int type, String uid){
        // Synchronized, like the group delete and batch insert above; which rows count as
        // synchronized is decided inside MessageDao.
        return new MessageDao(context).deleteMessageByTypeExceptSyn(type, uid);
    }
	public static Integer deleteCollectionByType(Context context, String specialtype, String userId){
		// Deletes by the specialtype string and userId, apart from the int message type that the
		// other deletes use.
		return new MessageDao(context).deleteCollectionByType(specialtype, userId);
	}
}
