/*
 * Holds one family-tree member as an ORMLite row keyed by memberId. It also holds four in-memory
 * relation lists (spouses, children, boys, girls) that are not database columns, so only callers
 * or constructors fill them. Members are built by the no-argument constructor plus setters, by one
 * of three field-by-field constructors, or by parserJsonToFamilyMembers. That method reads a JSON
 * reply and sets every stored column except linkCode. Equality and hashing both rest on memberId
 * alone, so a parsed member and a stored row with the same id count as the same member.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFamilyMember implements Serializable{

	
	/**
	 * Primary key for ORMLite (id = true) and the only input to equals and hashCode, so two
	 * objects with the same memberId are treated as one member.
	 */
	@DatabaseField(id = true)
	private String memberId;
	
	@DatabaseField
	private String name;
	
	@DatabaseField
	private String address;
	
	@DatabaseField
	private String associateAuthCode;
	
	@DatabaseField
	private String associateKey;
	
	@DatabaseField
	private String associateUserId;
	
	@DatabaseField
	private String associateValue;
	
	/**
	 * Int flag; ASSOCIATED_NO (0) and ASSOCIATED_YES (1) are declared for it below, but the parser
	 * copies the "associated" value without any range check.
	 */
	@DatabaseField
	private int associated;
	
	/**
	 * Boxed so a stored row can hold null; members built by parserJsonToFamilyMembers always get a
	 * value here, because getLong returns a primitive.
	 */
	@DatabaseField
	private Long birthDate;
	
	@DatabaseField
	private int directLine;
	
	@DatabaseField
	private String eternalCode;
	
	@DatabaseField
	private String intro;
	
	@DatabaseField
	private int kinRelation;
	
	@DatabaseField
	private int level;
	
	@DatabaseField
	private String nickName;
	
	@DatabaseField
	private String parentId;
	
	@DatabaseField
	private String partnerId;
	
	@DatabaseField
	private int sex;
	
	@DatabaseField
	private String subTitle;
	
	@DatabaseField
	private String userId;
	
	@DatabaseField
	private String headPortrait;
	
	/**
	 * Filled from the all-lowercase JSON key "eternalnum", not "eternalNum".
	 */
	@DatabaseField
	private int eternalNum;
	
	@DatabaseField
	private String motherId;
	
	/**
	 * Filled from the JSON key "motherRelation"; the field and its accessors keep the lowercase r.
	 */
	@DatabaseField
	private String motherrelation;

    /**
     * Boxed like birthDate, so it is null in stored rows that lack it, but never null after JSON
     * parsing.
     */
    @DatabaseField
    private Long deathDate;	
    
    @DatabaseField
    private int isDead;	
    
    //面向数据库
    @DatabaseField
    private int IsBirthWarned;	    
    //面向用户
    public static final int BIRTH_WARNING = 1;
    /**
     * The two named values for the IsBirthWarned column; ORMLite names the column after the field
     * by default, so renaming the capitalised field renames the stored column.
     */
    public static final int NO_BIRTH_WARNING = 0;
    
    /**
     * Boxed time value; null unless set, except after JSON parsing, where it comes from
     * "birthWarnTime".
     */
    @DatabaseField
    private Long birthWarnTime; 
    
    //面向数据库
    @DatabaseField
    private int IsDeathWarned;	  
    
    /**
     * Boxed time value, filled from "deathWarnTime" by the parser.
     */
    @DatabaseField
    private Long deathWarnTime; 
    //面向用户
    public static final int DEATH_WARNING = 1;
    /**
     * The two named values for IsDeathWarned, which the parser reads from the JSON key
     * "deathWarned".
     */
    public static final int NO_DEATH_WARNING = 0;  
    
	 /**
	  * Stored column that parserJsonToFamilyMembers never sets, so parsed members keep null here
	  * until setLinkCode is called.
	  */
	 @DatabaseField
	 private String linkCode;
	 
	 
    
	private List<NewFamilyMember> spousesList = new ArrayList<NewFamilyMember>();
	private List<NewFamilyMember> childrenList = new ArrayList<NewFamilyMember>();
	private List<NewFamilyMember> boysList = new ArrayList<NewFamilyMember>();
	private List<NewFamilyMember> girlsList = new ArrayList<NewFamilyMember>();
	/**
	 * Named values for the associated field.
	 */
	public static final int ASSOCIATED_NO = 0;
	public static final int ASSOCIATED_YES = 1;
	

	/**
	 * ORMLite needs a no-argument constructor to build rows, and the JSON parser also starts from
	 * it before calling setters.
	 */
	public NewFamilyMember() {
		
		
		
	}
	
	/**
	 * Sets only the name, the four int codes and the spouse and child lists. memberId stays null,
	 * so the object equals only itself until setMemberId is called. boysList and girlsList keep
	 * their initial empty lists.
	 */
	public NewFamilyMember(		
					String name,
					int directLine,
					int kinRelation,
					int level, 
					int sex,
					List<NewFamilyMember> spousesList,
					List<NewFamilyMember> childrenList	) 
	{
		this.name=name;
		this.directLine=directLine;
		this.kinRelation=kinRelation;
		this.level=level;
		this.sex=sex;
		this.spousesList=spousesList;
		this.childrenList=childrenList;
	}
	
	/**
	 * Sets every stored column except linkCode, plus all four lists by reference. Mind the
	 * argument order: motherrelation comes first, before memberId, and both are Strings, so a swap
	 * still compiles.
	 */
	public NewFamilyMember(			
				String motherrelation,
				String memberId,
                String name,
                String address,
                String associateAuthCode,
                String associateKey,
                String associateUserId,
                String associateValue,
                int associated,
                Long birthDate,
                int directLine,
                String eternalCode,
                String intro,
                int kinRelation,
                int level,
                String nickName,
                String parentId,
                String partnerId,
                int sex,
                String subTitle,
                String userId,
                String headPortrait,
                int eternalNum,
                String motherId,
                Long deathDate,
                int isDead,
                
                int IsBirthWarned,	    
                Long birthWarnTime,
                
                int IsDeathWarned,	  
                Long deathWarnTime,

				List<NewFamilyMember> spousesList,
				List<NewFamilyMember> childrenList,
				List<NewFamilyMember> boysList,
				List<NewFamilyMember> girlsList
				
			)
	{

                this.motherrelation=motherrelation;
                this.memberId=memberId;
                this.name=name;
                this.address=address;
                this.associateAuthCode=associateAuthCode;
                this.associateKey=associateKey;
                this.associateUserId=associateUserId;
                this.associateValue=associateValue;
                this.associated=associated;
                this.birthDate=birthDate;
                this.directLine=directLine;
                this.eternalCode=eternalCode;
                this.intro=intro;
                this.kinRelation=kinRelation;
                this.level=level;
                this.nickName=nickName;
                this.parentId=parentId;
                this.partnerId=partnerId;
                this.sex=sex;
                this.subTitle=subTitle;
                this.userId=userId;
                this.headPortrait=headPortrait;
                this.eternalNum=eternalNum;
                this.motherId=motherId;
                this.deathDate=deathDate;
                this.isDead=isDead;
                
                this.IsBirthWarned=IsBirthWarned;
                this.birthWarnTime=birthWarnTime;
                
                this.IsDeathWarned=IsDeathWarned;
                this.deathWarnTime=deathWarnTime;
                
		this.spousesList=spousesList;
		this.childrenList=childrenList;
		this.boysList=boysList;
		this.girlsList=girlsList;
			
	}
	
	/**
	 * Like the constructor above, but without motherId, deathDate, isDead and the four warning
	 * fields. Those keep Java defaults: null for the Long and String fields, 0 for the ints, and
	 * linkCode stays null too.
	 */
	public NewFamilyMember(			
			String motherrelation,
			String memberId,
            String name,
            String address,
            String associateAuthCode,
            String associateKey,
            String associateUserId,
            String associateValue,
            int associated,
            Long birthDate,
            int directLine,
            String eternalCode,
            String intro,
            int kinRelation,
            int level,
            String nickName,
            String parentId,
            String partnerId,
            int sex,
            String subTitle,
            String userId,
            String headPortrait,
            int eternalNum,
			List<NewFamilyMember> spousesList,
			List<NewFamilyMember> childrenList,
			List<NewFamilyMember> boysList,
			List<NewFamilyMember> girlsList
			
		)
{

            this.motherrelation=motherrelation;
            this.memberId=memberId;
            this.name=name;
            this.address=address;
            this.associateAuthCode=associateAuthCode;
            this.associateKey=associateKey;
            this.associateUserId=associateUserId;
            this.associateValue=associateValue;
            this.associated=associated;
            this.birthDate=birthDate;
            this.directLine=directLine;
            this.eternalCode=eternalCode;
            this.intro=intro;
            this.kinRelation=kinRelation;
            this.level=level;
            this.nickName=nickName;
            this.parentId=parentId;
            this.partnerId=partnerId;
            this.sex=sex;
            this.subTitle=subTitle;
            this.userId=userId;
            this.headPortrait=headPortrait;
            this.eternalNum=eternalNum;
            
	this.spousesList=spousesList;
	this.childrenList=childrenList;
	this.boysList=boysList;
	this.girlsList=girlsList;
		
}

	public String getMemberId() {
		return memberId;
	}

	/**
	 * Changing memberId changes equals and hashCode, so set it before the member is used as a
	 * HashMap key or HashSet element, not while it is stored there.
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAssociateAuthCode() {
		return associateAuthCode;
	}

	public void setAssociateAuthCode(String associateAuthCode) {
		this.associateAuthCode = associateAuthCode;
	}

	public String getAssociateKey() {
		return associateKey;
	}

	public void setAssociateKey(String associateKey) {
		this.associateKey = associateKey;
	}

	public String getAssociateUserId() {
		return associateUserId;
	}

	public void setAssociateUserId(String associateUserId) {
		this.associateUserId = associateUserId;
	}

	public String getAssociateValue() {
		return associateValue;
	}

	public void setAssociateValue(String associateValue) {
		this.associateValue = associateValue;
	}

	public int getAssociated() {
		return associated;
	}

	public void setAssociated(int associated) {
		this.associated = associated;
	}

	public Long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Long birthDate) {
		this.birthDate = birthDate;
	}

	public int getDirectLine() {
		return directLine;
	}

	public void setDirectLine(int directLine) {
		this.directLine = directLine;
	}

	public String getEternalCode() {
		return eternalCode;
	}

	public void setEternalCode(String eternalCode) {
		this.eternalCode = eternalCode;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getKinRelation() {
		return kinRelation;
	}

	public void setKinRelation(int kinRelation) {
		this.kinRelation = kinRelation;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getMotherrelation() {
		return motherrelation;
	}

	public void setMotherrelation(String motherrelation) {
		this.motherrelation = motherrelation;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this member's spouses directly; the
	 * same holds for the other three list getters.
	 */
	public List<NewFamilyMember> getSpousesList() {
		return spousesList;
	}

	public void setSpousesList(List<NewFamilyMember> spousesList) {
		this.spousesList = spousesList;
	}

	public List<NewFamilyMember> getChildrenList() {
		return childrenList;
	}

	public void setChildrenList(List<NewFamilyMember> childrenList) {
		this.childrenList = childrenList;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public List<NewFamilyMember> getBoysList() {
		return boysList;
	}

	public void setBoysList(List<NewFamilyMember> boysList) {
		this.boysList = boysList;
	}

	public List<NewFamilyMember> getGirlsList() {
		return girlsList;
	}

	public void setGirlsList(List<NewFamilyMember> girlsList) {
		this.girlsList = girlsList;
	}

	public int getEternalNum() {
		return eternalNum;
	}

	public void setEternalNum(int eternalNum) {
		this.eternalNum = eternalNum;
	}

	public String getMotherId() {
		return motherId;
	}

	public void setMotherId(String motherId) {
		this.motherId = motherId;
	}

    public Long getDeathDate() {
        return deathDate;
    }

    public void setDeathDate(Long deathDate) {
        this.deathDate = deathDate;
    }

	public int getIsDead() {
		return isDead;
	}

	public void setIsDead(int isDead) {
		this.isDead = isDead;
	}
	public int getIsBirthWarned() {
		return IsBirthWarned;
	}

	/**
	 * The field is IsBirthWarned with a capital I, so the plain assignment needs no this.; keep
	 * the field name as is because it fixes the column name.
	 */
	public void setIsBirthWarned(int isBirthWarned) {
		IsBirthWarned = isBirthWarned;
	}

	public Long getBirthWarnTime() {
		return birthWarnTime;
	}

	public void setBirthWarnTime(Long birthWarnTime) {
		this.birthWarnTime = birthWarnTime;
	}

	public int getIsDeathWarned() {
		return IsDeathWarned;
	}

	public void setIsDeathWarned(int isDeathWarned) {
		IsDeathWarned = isDeathWarned;
	}

	public Long getDeathWarnTime() {
		return deathWarnTime;
	}

	public void setDeathWarnTime(Long deathWarnTime) {
		this.deathWarnTime = deathWarnTime;
	}



	public  String getLinkCode() {
		return linkCode;
	}


	public  void setLinkCode(String linkCode) {
		 this.linkCode = linkCode;
	}

	
	

	/**
	 * 此方法是将给定的JSON字符串转换为一个familymember的List
	 * @param json
	 * @return List<familymember>
	 */
	public static List<NewFamilyMember> parserJsonToFamilyMembers(String json) {
		// Stays empty when the JSON text itself cannot be parsed, because that JSONException is
		// caught below and this list is returned.
		List<NewFamilyMember> members = new ArrayList<NewFamilyMember>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = null;
			// The member array is looked up under "data" first, then "familymembers", so "data"
			// wins when both exist. With neither key the method returns null rather than an empty
			// list, leaving callers three outcomes: null, empty, or filled.
			if (object.has("data")) {
				array = object.getJSONArray("data");
			} else if (object.has("familymembers")) {
				array = object.getJSONArray("familymembers");
			}else{
				return null;
			}
			// Every element must carry every key read below. In org.json, getString, getInt and
			// getLong throw JSONException when a key is absent, and that ends the whole loop.
			for (int i = 0; i < array.length(); i++) {
				// A fresh member per element, so its relation lists start empty and stay empty
				// here.
				NewFamilyMember entry = new NewFamilyMember();
				JSONObject json_obj = array.getJSONObject(i);
				entry.setMemberId(json_obj.getString("memberId"));
				entry.setAddress(json_obj.getString("address"));
				entry.setAssociateAuthCode(json_obj.getString("associateAuthCode"));
				entry.setAssociated(json_obj.getInt("associated"));
				entry.setAssociateKey(json_obj.getString("associateKey"));
				entry.setAssociateUserId(json_obj.getString("associateUserId"));
				entry.setAssociateValue(json_obj.getString("associateValue"));
				// getLong yields a primitive that is boxed into the Long field, so parsed birth,
				// death and warning times are never null.
				entry.setBirthDate(json_obj.getLong("birthDate"));
				entry.setDirectLine(json_obj.getInt("directLine"));
				entry.setEternalCode(json_obj.getString("eternalCode"));
				// The JSON key is lowercase "eternalnum"; using "eternalNum" here would throw for
				// replies that only carry the lowercase key.
				entry.setEternalNum(json_obj.getInt("eternalnum"));
				entry.setIntro(json_obj.getString("intro"));
				entry.setKinRelation(json_obj.getInt("kinRelation"));
				entry.setLevel(json_obj.getInt("level"));
				entry.setName(json_obj.getString("name"));
				entry.setNickName(json_obj.getString("nickName"));
				entry.setParentId(json_obj.getString("parentId"));
				entry.setPartnerId(json_obj.getString("partnerId"));
				entry.setSex(json_obj.getInt("sex"));
				entry.setSubTitle(json_obj.getString("subTitle"));
				entry.setUserId(json_obj.getString("userId"));
				entry.setHeadPortrait(json_obj.getString("headPortrait"));
				entry.setMotherId(json_obj.getString("motherId"));
                entry.setDeathDate(json_obj.getLong("deathDate"));
                entry.setIsDead(json_obj.getInt("isDead"));
                
                // The JSON keys drop the "Is" prefix: "birthWarned" and "deathWarned" feed
                // IsBirthWarned and IsDeathWarned.
                entry.setIsBirthWarned(json_obj.getInt("birthWarned"));
                entry.setBirthWarnTime(json_obj.getLong("birthWarnTime"));
                
                entry.setIsDeathWarned(json_obj.getInt("deathWarned"));
                entry.setDeathWarnTime(json_obj.getLong("deathWarnTime"));
                
                entry.setMotherrelation(json_obj.getString("motherRelation"));
                // The entry is added only after all its fields are read, so an element that fails
                // halfway is left out.
                members.add(entry);
							
			}
			
		} catch (JSONException e1) {
			// The error is only printed, and members added before it stay in the returned list.
			// For example, if the third of five elements lacks "intro", the result holds just the
			// first two.
			e1.printStackTrace();
		}
		return members;
	}
	
	
	
	
	/**
	 * Two members are equal when they share the same non-null memberId; one with a null memberId
	 * equals only itself, through the identity check.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof NewFamilyMember)) {
			return false;
		}
		return memberId != null && memberId.equals(((NewFamilyMember)o).getMemberId());
	}

	/**
	 * Consistent with equals: the same memberId gives the same hash, and a null memberId falls
	 * back to the identity hash, matching the rule that such objects equal only themselves.
	 */
	@Override
	public int hashCode() {
		return memberId == null ? System.identityHashCode(this) : memberId.hashCode();
	}

}
