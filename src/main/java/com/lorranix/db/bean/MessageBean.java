/*
 * Holds one message record that ORMLite persists to a table keyed by mesgId and that Android
 * passes between components as a Parcelable. Each persisted field carries @DatabaseField; the
 * editable and iconState flags carry none and are never written to the parcel, so they reset to
 * false after a database load or a parcel round trip. writeToParcel and CREATOR.createFromParcel
 * are mirror images: values are written in the constructor's parameter order and read back
 * positionally into that constructor. equals and hashCode both rest only on mesgId, the same value
 * the table uses as its key.
 */
package com.lorranix.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

/**
 * 消息实体
 * 
 */
public class MessageBean implements Parcelable,Cloneable {
	/**
	 * Four distinct codes, 0 to 3, named for no-change, delete, add and update states.
	 */
	public static int MESSAGEBEAN_STATUS_NOEXCHANGE = 0;
	public static int MESSAGEBEAN_STATUS_DELETE = 1;
	public static int MESSAGEBEAN_STATUS_ADD = 2;
	public static int MESSAGEBEAN_STATUS_UPDATE = 3;
	/**
	 * Each collection kind has a matching string code below: 6 pairs with "cp" and 7 with "an".
	 */
	public static int MESSAGEBEAN_COLLECITON_PAINTING = 6;
	public static int MESSAGEBEAN_COLLECITON_CURIO = 7;
	public static String MESSAGEBEAN_COLLECITON_PAINTING_STR = "cp";
	public static String MESSAGEBEAN_COLLECITON_CURIO_STR = "an";
	/**
	 * Rebuilds a bean from a parcel written by writeToParcel; the parcel holds no field names,
	 * only values in sequence.
	 */
	public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {

		@Override
		public MessageBean createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so each read takes the next value in order:
			// 35 values, S,S,I,S,S,S,I,... matching the 35 constructor parameters. Adding a field
			// means changing the field list, the constructor, writeToParcel and this call
			// together, or every later value shifts into the wrong parameter.
			return new MessageBean(source.readString(),source.readString(),source.readInt(),source.readString(),
					source.readString(),source.readString(),source.readInt(),source.readString(),
					source.readInt(),source.readString(),source.readString(), source.readString(),
					source.readString(), source.readInt(),source.readInt(), source.readInt(),
					source.readInt(),source.readInt(),source.readInt(),source.readInt(),
					source.readLong(),source.readLong(), source.readLong(), source.readInt(),
					source.readInt(), source.readInt(),source.readInt(),source.readLong(),
					source.readString(), source.readInt(),source.readLong(),source.readString(),
					source.readString(),source.readLong(),source.readInt());
		}

		@Override
		public MessageBean[] newArray(int size) {
			// Used by Parcel when reading arrays of beans; slots start as null and are filled by
			// createFromParcel.
			return new MessageBean[size];
		}

	};

	/**
	 * 是否已编辑；
	 */
	boolean editable=false;
	@DatabaseField
	int needSyn=0; // 是否需同步。
	/**
	 * Starts at -1 until a value is set, as does note_bg below, so -1 is distinguishable from any
	 * real stored value of 0.
	 */
	@DatabaseField
	int color=-1;
	@DatabaseField
	int note_bg=-1;
	/**
	 * Boxed Long with a 0L default; writeToParcel unboxes it with writeLong and createFromParcel
	 * reboxes it.
	 */
	@DatabaseField
	private Long voiceSize=0L;
	@DatabaseField
	private String voiceURL="";
	@DatabaseField
	private Long theorder=0L;
	@DatabaseField
	private String author="";
	@DatabaseField
	private String specialtype="";
	@DatabaseField
	private long writetime=0;
	
	@DatabaseField
	String uid; //用户ID
	/**
	 * Table key column; equals and hashCode also use only this value, so in-memory identity and
	 * row identity agree.
	 */
	@DatabaseField(id = true)
	String mesgId; // 消息服务器生成的消息ID
	@DatabaseField
	int type;	//消息类型
	
	@DatabaseField
	String summary; // 消息概要Str
	@DatabaseField
	String title; // 消息摘要标题；
	@DatabaseField
	String content; // 消息内容Str
	@DatabaseField
	int groupId;// 组类型
	@DatabaseField
	String groupName;// 分组类型名称
	@DatabaseField
	int secret;// 私密状态

	@DatabaseField
	String url; // 原图文件Str
	@DatabaseField
	String surl; // 缩略图文件Str
	
	@DatabaseField
	String paths; // 本地文件绝对路径
	@DatabaseField
	String spaths;	//缩略图文件绝对路径
	@DatabaseField
	int serverVer; // 服务器记录当前消息更新次数；
	@DatabaseField
	int localVer;	//本地消息更新次数
	@DatabaseField
	int status; // 消息状态；
	@DatabaseField
	int needUpdate; // 需更新的状态： 0:无需同步,1:需同步
	@DatabaseField
	
	int needDownLoad; // 是否需要下载
	@DatabaseField
	int size; // 文件大小；

	
	@DatabaseField
	long createTime; // 消息创建时间；
	@DatabaseField
	long updateTime; // 消息更新时间；
	@DatabaseField
	long deleteTime; // 删除时间
	@DatabaseField
	int deleteStatus; // 删除状态 0:未删除，1:已删除

	/**
	 * 语音新增字段
	 */
	@DatabaseField
	private int duration; // 录音时长或视频时长
	
	/**
	 * 云照台照片显示标志，显示照片title
	 */
	@DatabaseField
	private int photowall;
	/**
	 * 是否为移动图片
	 */
	@DatabaseField
	private int isMove;
	/**
	 * ORMLite builds rows through this no-argument constructor and then sets fields, so the field
	 * initializers supply the defaults, for example color -1 and voiceURL "".
	 */
	public MessageBean() {
		super();
	}

	/**
	 * Parameter order is the parcel order used by CREATOR; specialType is stored into the field
	 * specialtype.
	 */
	public MessageBean(String uid, String mesgId, int type, String summary,
			String title, String content, int groupId, String groupName,
			int secret, String url, String surl, String paths, String spaths,
			int serverVer, int localVer, int status, int needSyn,
			int needUpdate, int needDownLoad, int size, long createTime,
			long updateTime, long deleteTime, int deleteStatus,int color,int note_bg, int duration, Long voiceSize,
			String voiceURL, int photowall,Long theorder, String author, String specialType, long writetime,int isMove) {
		super();
		this.uid = uid;
		this.mesgId = mesgId;
		this.type = type;
		this.summary = summary;
		this.title = title;
		this.content = content;
		this.groupId = groupId;
		this.groupName = groupName;
		this.secret = secret;
		this.url = url;
		this.surl = surl;
		this.paths = paths;
		this.spaths = spaths;
		this.serverVer = serverVer;
		this.localVer = localVer;
		this.status = status;
		this.needSyn = needSyn;
		this.needUpdate = needUpdate;
		this.needDownLoad = needDownLoad;
		this.size = size;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.deleteTime = deleteTime;
		this.deleteStatus = deleteStatus;

		this.color = color;
		this.note_bg = note_bg;
		this.duration = duration;
		this.voiceSize=voiceSize;
		this.voiceURL=voiceURL;
		this.photowall=photowall;
		this.theorder=theorder;
		this.author=author;
		this.specialtype=specialType;
		this.writetime=writetime;
		this.isMove=isMove;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Neither persisted nor parcelled; the setter's parameter is named isSelected but it simply
	 * stores the flag.
	 */
	boolean iconState;
	public boolean isIconState() {
		return iconState;
	}

	public void setIconState(boolean isSelected) {
		this.iconState = isSelected;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSurl() {
		return surl;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}

	public String getMesgId() {
		return mesgId;
	}
	
	/**
	 * Lists most fields for logging; author, specialtype, writetime and isMove are not included,
	 * so its output is not a complete dump of the bean.
	 */
	@Override
	public String toString() {
		return "MessageBean [uid=" + uid + ", mesgId=" + mesgId + ", type="
				+ type + ", summary=" + summary + ", title=" + title
				+ ", content=" + content + ", groupId=" + groupId
				+ ", groupName=" + groupName + ", secret=" + secret + ", url="
				+ url + ", surl=" + surl + ", iconState=" + iconState
				+ ", editable=" + editable + ", paths=" + paths + ", spaths="
				+ spaths + ", serverVer=" + serverVer + ", localVer="
				+ localVer + ", status=" + status + ", needSyn=" + needSyn
				+ ", needUpdate=" + needUpdate + ", needDownLoad="
				+ needDownLoad + ", size=" + size + ", createTime="
				+ createTime + ", updateTime=" + updateTime + ", deleteTime="
				+ deleteTime + ", deleteStatus=" + deleteStatus + ", color="
				+ color + ", note_bg=" + note_bg + ", duration=" + duration
				+ ", voiceSize=" + voiceSize + ", voiceURL=" + voiceURL
				+ ", photowall=" + photowall + ", theorder=" + theorder + "]";
	}

	public void setMesgId(String mesgId) {
		this.mesgId = mesgId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getSecret() {
		return secret;
	}

	public void setSecret(int secret) {
		this.secret = secret;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPaths() {
		return paths;
	}

	public void setPaths(String paths) {
		this.paths = paths;
	}

	public String getSpaths() {
		return spaths;
	}

	public void setSpaths(String spaths) {
		this.spaths = spaths;
	}

	public int getServerVer() {
		return serverVer;
	}

	public void setServerVer(int serverVer) {
		this.serverVer = serverVer;
	}

	public int getLocalVer() {
		return localVer;
	}

	public void setLocalVer(int localVer) {
		this.localVer = localVer;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNeedSyn() {
		return needSyn;
	}

	public void setNeedSyn(int needSyn) {
		this.needSyn = needSyn;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	public int getNeedDownLoad() {
		return needDownLoad;
	}

	public void setNeedDownLoad(int needDownLoad) {
		this.needDownLoad = needDownLoad;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(long deleteTime) {
		this.deleteTime = deleteTime;
	}

	
	/**
	 * Returns 0 because the parcel holds only strings and numbers, no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public int getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(int deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getNote_bg() {
		return note_bg;
	}

	public void setNote_bg(int note_bg) {
		this.note_bg = note_bg;
	}
	

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public Long getVoiceSize() {
		return voiceSize;
	}

	public void setVoiceSize(Long voiceSize) {
		this.voiceSize = voiceSize;
	}

	public String getVoiceURL() {
		return voiceURL;
	}

	public void setVoiceURL(String voiceURL) {
		this.voiceURL = voiceURL;
	}
	
	public int getPhotowall() {
		return photowall;
	}

	public void setPhotowall(int photowall) {
		this.photowall = photowall;
	}
	
	public Long getTheorder() {
		return theorder;
	}
	
	public void setTheorder(Long theorder) {
		this.theorder = theorder;
	}
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSpecialtype() {
		return specialtype;
	}

	public void setSpecialtype(String specialtype) {
		this.specialtype = specialtype;
	}

	public long getWritetime() {
		return writetime;
	}

	public void setWritetime(long writetime) {
		this.writetime = writetime;
	}

	public int getIsMove() {
		return isMove;
	}

	public void setIsMove(int isMove) {
		this.isMove = isMove;
	}

	/**
	 * The flags argument is not used; every call writes the same 35 values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Order here must match the constructor parameters exactly, since createFromParcel reads
		// them back positionally.
		dest.writeString(uid);
		dest.writeString(mesgId);
		dest.writeInt(type);
		
		dest.writeString(summary);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeInt(groupId);
		dest.writeString(groupName);
		dest.writeInt(secret);

		dest.writeString(url);
		dest.writeString(surl);
		dest.writeString(paths);
		dest.writeString(spaths);
		dest.writeInt(serverVer);
		dest.writeInt(localVer);
		dest.writeInt(status);
		dest.writeInt(needSyn);
		dest.writeInt(needUpdate);
		dest.writeInt(needDownLoad);
		dest.writeInt(size);

		
		// Times go out as 64-bit longs and are read back with readLong, so no precision is lost.
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(deleteTime);
		dest.writeInt(deleteStatus);


		dest.writeInt(color);
		dest.writeInt(note_bg);
		dest.writeInt(duration);
		// voiceSize and theorder are written by unboxing their Long values; they default to 0L.
		dest.writeLong(voiceSize);
		dest.writeString(voiceURL);
		dest.writeInt(photowall);
		dest.writeLong(theorder);
		dest.writeString(author);
		dest.writeString(specialtype);
		dest.writeLong(writetime);
		// isMove is the last value; the matching readInt is the last argument in createFromParcel.
		dest.writeInt(isMove);
		
	}
	/**
	 * Object.clone makes a shallow field-by-field copy, and because the class implements Cloneable
	 * it does not throw here. Strings and Long values are shared with the copy, which is harmless
	 * since both types are immutable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		
		// Equality is by message ID alone: two beans with the same mesgId but different titles or
		// content compare equal, so list contains and remove calls match on ID.
		MessageBean obj=(MessageBean)o;
		
		return mesgId.equals(obj.getMesgId());
	}

	@Override
	public int hashCode() {
		// A null mesgId hashes to 0; otherwise the hash is the ID string's hash, consistent with
		// equals so beans work as HashSet or HashMap keys.
		return mesgId == null ? 0 : mesgId.hashCode();
	}
}
