/*
 * Holds a game role's profile: server, level, VIP level, guild, profession, balance, online time,
 * friends and extra parameters. Callers fill it through one of four constructors or through
 * setters, and fields a constructor skips stay null or 0.
 */
package com.ixvilia.bean;

public class GUserinfo {
	//游戏id
	private String sid;
	//服务器名称
	private String sName;
	//角色等级
	private int glevel;
	//角色名字
	private String rname;
	//角色id
	private String role_id;
	//角色vip等级
	private int viplevel;
	//游戏经验值
	private int relevel;
	//战斗力值
  	private String fightvalue;
  	//角色所属帮派id
	private String partyId;
  	//角色所属帮派名称
  	private String partyName;
  	//帮派中角色称号
	private String partyRoleName;
	//角色职业id
	private String professionId;
	//角色职业名称
	private String professionName;
	//角色性别
	private String professionGender;
  	//游戏货币
  	private String gameBalanceParams;
  	//角色在线时间
  	private int onlinetime;
  	//扩展参数
  	private String extrasParams;
  	//朋友列表
  	private String friendlist;
	public String getExtrasParams() {
		return extrasParams;
	}
	public String getFightvalue() {
		return fightvalue;
	}
	public String getFriendlist() {
		return friendlist;
	}
	public String getGameBalanceParams() {
		return gameBalanceParams;
	}
	public int getGlevel() {
		return glevel;
	}
	public int getOnlinetime() {
		return onlinetime;
	}
	public String getPartyId() {
		return partyId;
	}
	public String getPartyName() {
		return partyName;
	}
	public String getPartyRoleName() {
		return partyRoleName;
	}
	public String getProfessionGender() {
		return professionGender;
	}
	public String getProfessionId() {
		return professionId;
	}
	public String getProfessionName() {
		return professionName;
	}
	public int getRelevel() {
		return relevel;
	}
	public String getRname() {
		return rname;
	}
	public String getRole_id() {
		return role_id;
	}
	public String getSid() {
		return sid;
	}
	public int getViplevel() {
		return viplevel;
	}
	public String getsName() {
		return sName;
	}
	public void setExtrasParams(String extrasParams) {
		this.extrasParams = extrasParams;
	}
	public void setFightvalue(String fightvalue) {
		this.fightvalue = fightvalue;
	}
	public void setFriendlist(String friendlist) {
		this.friendlist = friendlist;
	}
	public void setGameBalanceParams(String gameBalanceParams) {
		this.gameBalanceParams = gameBalanceParams;
	}
	public void setGlevel(int glevel) {
		this.glevel = glevel;
	}
	public void setOnlinetime(int onlinetime) {
		this.onlinetime = onlinetime;
	}
	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}
	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}
	public void setPartyRoleName(String partyRoleName) {
		this.partyRoleName = partyRoleName;
	}
	public void setProfessionGender(String professionGender) {
		this.professionGender = professionGender;
	}
	public void setProfessionId(String professionId) {
		this.professionId = professionId;
	}
	public void setProfessionName(String professionName) {
		this.professionName = professionName;
	}
	public void setRelevel(int relevel) {
		this.relevel = relevel;
	}
	public void setRname(String rname) {
		this.rname = rname;
	}
	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setViplevel(int viplevel) {
		this.viplevel = viplevel;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	/**
	 * Leaves every field null or 0 for filling through setters.
	 */
	public GUserinfo()
    {
    }
    
    /**
     * Sets all 18 fields; callers must follow this exact parameter order (sName second, role_id
     * fourth, partyRoleName after partyName), since many adjacent parameters share a type and a
     * swap would still compile.
     */
    public GUserinfo(String sid,String sName,String rname, String role_id, int glevel, int viplevel,
					 String gameBalanceParams, int relevel, String fightvalue, String partyId,
					 String partyName, String partyRoleName, String professionId, String professionName, String professionGender,String friendlist, int onlinetime, String extrasParams) {
        this.sName = sName;
        this.sid = sid;
        this.role_id = role_id;
        this.rname = rname;
        this.glevel = glevel;
        this.viplevel = viplevel;
		this.gameBalanceParams = gameBalanceParams;
		this.relevel = relevel;
		this.fightvalue = fightvalue;
		this.partyId = partyId;
		this.partyName = partyName;
		this.professionId = professionId;
		this.professionName = professionName;
		this.professionGender = professionGender;
		this.partyRoleName = partyRoleName;
        this.friendlist = friendlist;
		this.onlinetime = onlinetime;
		this.extrasParams = extrasParams;
    }


    

    /**
     * The order here differs from the full constructor: rname comes second, and sName, role_id and
     * the guild, profession, balance, friend and extra fields stay null.
     */
    public GUserinfo(String sid,  String rname, int glevel, int relevel, String fightvalue, int viplevel, int onlinetime) {
		this.sid = sid;
		this.rname = rname;
		this.glevel = glevel;
		this.relevel = relevel;
		this.fightvalue = fightvalue;
		this.viplevel = viplevel;
		this.onlinetime = onlinetime;
	}

	/**
	 * Same as the seven-argument form, with role_id added as the last parameter.
	 */
	public GUserinfo(String sid,  String rname, int glevel, int relevel, String fightvalue, int viplevel, int onlinetime, String role_id) {
		this.sid = sid;
		this.rname = rname;
		this.glevel = glevel;
		this.relevel = relevel;
		this.fightvalue = fightvalue;
		this.viplevel = viplevel;
		this.onlinetime = onlinetime;
		this.role_id = role_id;
	}
}
