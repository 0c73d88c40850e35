/*
 * Describes one message item that is stored as an ORMLite row keyed by mesgId and can also travel
 * between Android components as a Parcelable. Persisted state sits in the @DatabaseField fields;
 * editable and iconState are in-memory flags that are neither stored nor parcelled. writeToParcel
 * and CREATOR.createFromParcel form a pair: the reader passes values to the 35-argument
 * constructor in exactly the order the writer emits them, so a new field must go in at the same
 * spot in the write sequence, the read sequence and the constructor signature. Equality and
 * hashing go by mesgId, and clone gives a field-by-field copy.
 */
package com.lorranix.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

/**
 * CartoonBean
 */
public class CartoonBean  implements Parcelable, Cloneable
{
    /**
     * Int codes: 0 to 3 for status values and 6 and 7 for two collection kinds, each collection
     * kind paired with a short string code below.
     */
    public static int MESSAGEBEAN_STATUS_NOEXCHANGE = 0;
    public static int MESSAGEBEAN_STATUS_DELETE = 1;
    public static int MESSAGEBEAN_STATUS_ADD = 2;
    public static int MESSAGEBEAN_STATUS_UPDATE = 3;
    public static int MESSAGEBEAN_COLLECITON_PAINTING = 6; //名画
    public static int MESSAGEBEAN_COLLECITON_CURIO = 7;
    public static String MESSAGEBEAN_COLLECITON_PAINTING_STR = "cp";
    public static String MESSAGEBEAN_COLLECITON_CURIO_STR = "an";
    boolean editable = false;//为编辑状态（手机）
    /**
     * Initial values in these declarations (needSyn 0, color and note_bg -1, voiceSize 0, voiceURL
     * empty and so on) apply only through the no-argument constructor; the full constructor
     * overwrites each one with its argument.
     */
    @DatabaseField
    int needSyn = 0;
    @DatabaseField
    int color= -1;
    @DatabaseField
    int note_bg= -1;
    /**
     * Boxed Long; writeToParcel unboxes it with writeLong, so it must be non-null when parcelled,
     * which the 0L default gives for beans built empty.
     */
    @DatabaseField
    private Long voiceSize = 0L;
    @DatabaseField
    private String voiceURL = "";
    /**
     * Also boxed and unboxed by writeToParcel, so the same non-null rule holds.
     */
    @DatabaseField
    private Long theorder = 0L;
    @DatabaseField
    private String author = "";
    @DatabaseField
    private String specialtype = "";
    @DatabaseField
    private long writetime = 0L;
    
    /**
     * Like editable, an in-memory flag that is neither stored nor parcelled.
     */
    boolean iconState;
    @DatabaseField
    String uid;
    /**
     * Primary key column and the sole identity used by equals and hashCode.
     */
    @DatabaseField(id = true) 
    String mesgId;
    @DatabaseField
    int type;
    @DatabaseField
    String summary;
    @DatabaseField
    String title;
    @DatabaseField
    String content;
    @DatabaseField
    int groupId;
    @DatabaseField
    String groupName;
    @DatabaseField
    int secret;
    @DatabaseField
    String url;
    @DatabaseField
    String surl;
    @DatabaseField
    String paths;
    @DatabaseField
    String spaths;
    @DatabaseField
    int serverVer;
    @DatabaseField
    int localVer;
    @DatabaseField
    int status;
    @DatabaseField
    int needUpdate;
    @DatabaseField
    int needDownLoad;
    @DatabaseField
    int size;
    @DatabaseField
    long createTime;
    @DatabaseField
    long updateTime;
    @DatabaseField
    long deleteTime;
    @DatabaseField
    int deleteStatus;
    @DatabaseField
    private int duration = 0;
    @DatabaseField
    private int photowall;
    @DatabaseField
    private int isMove;

    /**
     * ORMLite uses this to instantiate rows before filling fields by reflection; the field
     * initialisers stay in effect.
     */
    public CartoonBean(){}
    
    /**
     * Argument order mirrors the read order in CREATOR; many neighbours share a type (int, String,
     * long), so a shifted argument still compiles and silently lands in the wrong field.
     */
    public CartoonBean(String uid, String mesgId, int type, String summary,
			String title, String content, int groupId, String groupName,
			int secret, String url, String surl, String paths, String spaths,
			int serverVer, int localVer, int status, int needSyn,
			int needUpdate, int needDownLoad, int size, long createTime,
			long updateTime, long deleteTime, int deleteStatus, int color,
			int note_bg, int duration, Long voiceSize, String voiceURL,
			int photowall, Long theorder, String author, String specialtype,
			long writetime, int isMove) {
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
		this.voiceSize = voiceSize;
		this.voiceURL = voiceURL;
		this.photowall = photowall;
		this.theorder = theorder;
		this.author = author;
		this.specialtype = specialtype;
		this.writetime = writetime;
		this.isMove = isMove;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

    public boolean isIconState() {
		return iconState;
	}

	public void setIconState(boolean iconState) {
		this.iconState = iconState;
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

	@Override
	public String toString() {
		// Debug text only; author, specialtype, writetime and isMove are not printed.
		return "CartoonBean [uid=" + uid + ", mesgId=" + mesgId + ", type=" + type + ", summary="
				+ summary + ", title=" + title + ", content=" + content
				+ ", groupId=" + groupId + ", groupName=" + groupName
				+ ", secret=" + secret + ", url=" + url + ", surl=" + surl
				+ ", iconState=" + iconState + ", editable=" + editable
				+ ", paths=" + paths + ", spaths=" + spaths + ", serverVer="
				+ serverVer + ", localVer=" + localVer + ", status=" + status
				+ ", needSyn=" + needSyn + ", needUpdate=" + needUpdate
				+ ", needDownLoad=" + needDownLoad + ", size=" + size
				+ ", createTime=" + createTime + ", updateTime=" + updateTime
				+ ", deleteTime=" + deleteTime + ", deleteStatus="
				+ deleteStatus + ", color=" + color + ", note_bg=" + note_bg
				+ ", duration=" + duration + ", voiceSize=" + voiceSize
				+ ", voiceURL=" + voiceURL + ", photowall=" + photowall
				+ ", theorder=" + theorder + "]";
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
	 * 0 declares that the parcel carries no file descriptors; every value written is a string or a
	 * number.
	 */
	@Override
	public int describeContents()
	{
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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format: CREATOR reads back in this same sequence, so a value
		// written here without a matching read at the same position shifts every later field.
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
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(deleteTime);
		dest.writeInt(deleteStatus);
		dest.writeInt(color);
		dest.writeInt(note_bg);
		dest.writeInt(duration);
		// writeLong unboxes voiceSize here and theorder a few lines down, so a null in either
		// throws NullPointerException.
		dest.writeLong(voiceSize);
		dest.writeString(voiceURL);
		dest.writeInt(photowall);
		dest.writeLong(theorder);
		dest.writeString(author);
		dest.writeString(specialtype);
		dest.writeLong(writetime);
		dest.writeInt(isMove);
	}

	/**
	 * Required by the Parcelable contract: the framework looks up this static field by name to
	 * rebuild beans.
	 */
	public static final Parcelable.Creator<CartoonBean> CREATOR = new Creator<CartoonBean>() {
		
		@Override
		public CartoonBean[] newArray(int size) {
			return new CartoonBean[size];
		}
		
		@Override
		public CartoonBean createFromParcel(Parcel source) {
			// Each read consumes the next value, and Java evaluates constructor arguments left to
			// right, so the 35 reads line up one-to-one with the constructor parameters and with
			// the write order above, starting with uid and mesgId as strings and then type as an
			// int.
			return new CartoonBean(
				source.readString(),
				source.readString(),
				source.readInt(),
				source.readString(),
				source.readString(),
				source.readString(),
				source.readInt(),
				source.readString(),
				source.readInt(),
				source.readString(),
				source.readString(),
				source.readString(),
				source.readString(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readLong(),
				source.readLong(),
				source.readLong(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readLong(),
				source.readString(),
				source.readInt(),
				source.readLong(),
				source.readString(),
				source.readString(),
				source.readLong(),
				source.readInt()
				);
		}
	};
	
    @Override  
    public boolean equals(Object o) {  
        // Identity rests on mesgId only, so two beans with the same id but different content are
        // equal; this bean's mesgId must be non-null for the comparison.
        CartoonBean bean = (CartoonBean) o;
        return mesgId.equals(bean.getMesgId());
    }

    @Override
    public int hashCode() {
        // Returns 0 for a bean without an id; equal ids give equal hashes, which keeps it
        // consistent with equals.
        return mesgId == null ? 0 : mesgId.hashCode();
    }
    
    @Override
	public Object clone() throws CloneNotSupportedException {
		
		// Object.clone makes a shallow copy, which is enough here since every field is a
		// primitive, a String or a Long, all immutable; the copy keeps the same mesgId and so
		// equals the original.
		return super.clone();
	}
	
}
