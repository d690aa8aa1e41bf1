/*
 * Carries one version record with private fields: the latest version and the minimum supported
 * version, each held as a string and as an int number, plus id and serverid. The constructor sets
 * all six fields, and each one has a plain getter and setter.
 */
package com.galvevik.models;

public class VersionModel {


	public int getServerid() {
		return serverid;
	}

	public void setServerid(int serverid) {
		this.serverid = serverid;
	}

	private int id;
	private String latestversion;
	/**
	 * The int numbers are stored separately from their strings. Nothing here keeps the two in
	 * step, so the setters can leave them disagreeing.
	 */
	private int latestversionnumber;
	private String minimumsupportedversion;
	private int minimumsupportedversionnumber;
	private  int serverid;


	public VersionModel(int id, String latestversion, int latestversionnumber, String minimumsupportedversion, int minimumsupportedversionnumber,int serverid) {
		this.id = id;
		this.latestversion = latestversion;
		this.latestversionnumber = latestversionnumber;
		this.minimumsupportedversion = minimumsupportedversion;
		this.minimumsupportedversionnumber = minimumsupportedversionnumber;
		this.serverid = serverid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(String latestversion) {
		this.latestversion = latestversion;
	}

	public int getLatestversionnumber() {
		return latestversionnumber;
	}

	public void setLatestversionnumber(int latestversionnumber) {
		this.latestversionnumber = latestversionnumber;
	}

	public String getMinimumsupportedversion() {
		return minimumsupportedversion;
	}

	public void setMinimumsupportedversion(String minimumsupportedversion) {
		this.minimumsupportedversion = minimumsupportedversion;
	}

	public int getMinimumsupportedversionnumber() {
		return minimumsupportedversionnumber;
	}

	public void setMinimumsupportedversionnumber(int minimumsupportedversionnumber) {
		this.minimumsupportedversionnumber = minimumsupportedversionnumber;
	}
}
