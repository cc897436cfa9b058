/*
 * Serializable bean carrying the current user's identity and contact details. It is filled through
 * setters and read through getters, with no checks.
 */
package kd.epm.far.business.common.user.dto;

import java.io.Serializable;

/**
 * The current user's card.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive field, so it stays 0 until setId is called.
	 */
	private long id;
	private String number;
	private String name;
	private String username;
	private String gender;
	private String phone;
	private String email;
	private String avatar;
	private String avatarUrl;
	/**
	 * Bean introspection sees the getter getIsXkEpm and the setter setIsXkEpm as the property
	 * "isXkEpm", not "xkEpm".
	 */
	private boolean isXkEpm;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public boolean getIsXkEpm() {
		return isXkEpm;
	}

	public void setIsXkEpm(boolean isXkEpm) {
		this.isXkEpm = isXkEpm;
	}
}
