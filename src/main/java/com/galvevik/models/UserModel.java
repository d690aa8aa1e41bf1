/*
 * Holds one user record as public fields that also have plain getters and setters. The
 * constructors turn int flags into booleans: any nonzero issynced counts as true, but ismine
 * counts as true only when it is exactly 1. getissynced and getismine turn the booleans back into
 * 1 or 0. The auto-start flag is kept as an int and read and written as a boolean. No constructor
 * sets lastseen, status or dialcode, so these keep their defaults until their setters are called.
 */
package com.galvevik.models;

import java.util.Date;

public class UserModel {



	/**
	 * These fields are public, so callers can read and write them directly, bypassing the setters,
	 * which do nothing beyond assignment.
	 */
	public int id;
	public String firstname;
	public String lastname;
	public String rolename;
	public String dermpin;
	public int serverid;
	public String profilepix;
	public String username;
	public String email;


	/**
	 * This is a boxed Long that stays null until setLastseen is called, so unboxing getLastseen()
	 * before then throws NullPointerException.
	 */
	private Long lastseen;
	private boolean status;
	public boolean issynced;
	/**
	 * The constructors build this from milliseconds with new Date(long); the no-arg constructor
	 * leaves it null.
	 */
	public Date datemodified;
	public String authentication;
	public boolean ismine;
	public String phonenumber;
	public String dialcode;
	private String thumbnail;
	/**
	 * Only the value 1 reads as true in isAllowAutoStart(). The last constructor stores its
	 * argument unchanged, so passing 2 reads back as false.
	 */
	private int isAllowAutoStart;
	private String field;




	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getDermpin() {
		return dermpin;
	}

	public void setDermpin(String dermpin) {
		this.dermpin = dermpin;
	}

	public int getServerid() {
		return serverid;
	}

	public void setServerid(int serverid) {
		this.serverid = serverid;
	}

	public String getProfilepix() {
		return profilepix;
	}

	public void setProfilepix(String profilepix) {
		this.profilepix = profilepix;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean issynced() {
		return issynced;
	}

	public void setIssynced(boolean issynced) {
		this.issynced = issynced;
	}

	public Date getDatemodified() {
		return datemodified;
	}

	public void setDatemodified(Date datemodified) {
		this.datemodified = datemodified;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuthentication() {
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public boolean ismine() {
		return ismine;
	}

	public void setIsmine(boolean ismine) {
		this.ismine = ismine;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getDialcode() {
		return dialcode;
	}

	public void setDialcode(String dialcode) {
		this.dialcode = dialcode;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Long getLastseen() {
		return lastseen;
	}

	public void setLastseen(Long lastseen) {
		this.lastseen = lastseen;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public boolean isAllowAutoStart() {
		return isAllowAutoStart == 1;
	}

	/**
	 * This writes only 0 or 1, so values set through it always round-trip.
	 */
	public void setAllowAutoStart(boolean autoStart) {
		this.isAllowAutoStart = autoStart ? 1 : 0;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * The result is 1 or 0. Together with the constructor's ismine == 1 test, an input of 1
	 * round-trips to 1, but an input of 2 becomes false and then 0.
	 */
	public int getismine() {

		return this.ismine() ? 1 : 0;

	}

	/**
	 * Leaves every field at its Java default: ints 0, booleans false, references null.
	 */
	public UserModel() {

	}

	/**
	 * The constructors treat any nonzero issynced as true, so an input of 2 comes back here as 1.
	 */
	public int getissynced() {

		return this.issynced() ? 1 : 0;

	}

	/**
	 * The nonzero test for issynced and the equals-one test for ismine differ: issynced=2 gives
	 * true, while ismine=2 gives false. phonenumber and field stay null.
	 */
	public UserModel(String firstname, String lastname, String rolename, String dermpin, int serverid, String profilepix, String username, String email, int issynced, long datemodified, int id, String authentication, int ismine, String thumbnail) {
		this.firstname = firstname;
		this.lastname = lastname;
		this.rolename = rolename;
		this.dermpin = dermpin;
		this.serverid = serverid;
		this.profilepix = profilepix;
		this.isAllowAutoStart = 0;// default is 0 (lets not auto start )
		this.username = username;
		this.email = email;
		this.datemodified = new Date(datemodified);
		this.issynced = issynced != 0;
		this.id = id;
		this.authentication = authentication;
		this.ismine = ismine == 1;
		this.thumbnail = thumbnail;
	}

	/**
	 * Same mapping as the shorter constructor, and it also stores phonenumber.
	 */
	public UserModel(String firstname, String lastname, String rolename, String dermpin, int serverid, String profilepix, String username, String email, int issynced, long datemodified, int id, String authentication, int ismine, String thumbnail, String phonenumber) {
		this.firstname = firstname;
		this.lastname = lastname;
		this.rolename = rolename;
		this.dermpin = dermpin;
		this.serverid = serverid;
		this.profilepix = profilepix;
		this.isAllowAutoStart = 0;// default is 0 (lets not auto start )
		this.username = username;
		this.email = email;
		this.datemodified = new Date(datemodified);
		this.issynced = issynced != 0;
		this.id = id;
		this.authentication = authentication;
		this.ismine = ismine == 1;
		this.thumbnail = thumbnail;
		this.phonenumber = phonenumber;
	}

	/**
	 * Same as the constructor above, and it also stores field.
	 */
	public UserModel(String firstname, String lastname, String rolename, String dermpin, int serverid, String profilepix, String username, String email, int issynced, long datemodified, int id, String authentication, int ismine, String thumbnail, String phonenumber, String field) {
		this.firstname = firstname;
		this.lastname = lastname;
		this.rolename = rolename;
		this.dermpin = dermpin;
		this.serverid = serverid;
		this.profilepix = profilepix;
		this.isAllowAutoStart = 0;// default is 0 (lets not auto start )
		this.username = username;
		this.email = email;
		this.datemodified = new Date(datemodified);
		this.issynced = issynced != 0;
		this.id = id;
		this.authentication = authentication;
		this.ismine = ismine == 1;
		this.thumbnail = thumbnail;
		this.phonenumber = phonenumber;
		this.field = field;
	}

	/**
	 * The auto-start int is stored without being normalised to 0 or 1, and phonenumber and field
	 * stay null.
	 */
	public UserModel(String firstname, String lastname, String rolename, String dermpin, int serverid, String profilepix, String username, String email, int issynced, long datemodified, int id, String authentication, int ismine, String thumbnail, int isAllowAutoStart) {
		this.firstname = firstname;
		this.lastname = lastname;
		this.rolename = rolename;
		this.dermpin = dermpin;
		this.serverid = serverid;
		this.profilepix = profilepix;
		this.isAllowAutoStart = isAllowAutoStart;
		this.username = username;
		this.email = email;
		this.datemodified = new Date(datemodified);
		this.issynced = issynced != 0;
		this.id = id;
		this.authentication = authentication;
		this.ismine = ismine == 1;
		this.thumbnail = thumbnail;

	}

}
