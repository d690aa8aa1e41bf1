package com.galvevik.models;

public class VideoCallModel {



	/**
	 * The getters hand back the Long fields as they are, so a call not yet ended gives a null
	 * endtime.
	 */
	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public Long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getResp() {
		return resp;
	}

	public void setResp(String resp) {
		this.resp = resp;
	}

	public String getRespval() {
		return respval;
	}

	public void setRespval(String respval) {
		this.respval = respval;
	}



	/**
	 * Public and boxed, so callers and the constructor can leave any of them null.
	 */
	public Long id;
	public Long starttime;
	public Long endtime;
	public String resp;
	public String respval;

	public VideoCallModel(Long id, Long starttime, Long endtime, String resp, String respval) {


		this.id = id;
		this.starttime = starttime;
		this.endtime = endtime;
		this.resp = resp;
		this.respval = respval;
	}


}
