/*
 * Holds a user's id, nick, password and email as passed to the constructor. The nick is the only
 * field that can be changed afterwards.
 */
package com.lorrelia.synchronizer.utils;

public class SynchronizerUser {
	private int userId;
	private String nick;
	private String pass;
	private String email;
	
	public SynchronizerUser(final int id, final String nick, final String pass, final String email) {
		this.userId = id;
		this.nick = nick;
		this.pass = pass;
		this.email = email;
	}
	
	public int getUserId() {
		return this.userId;
	}
	
	public String getNick() {
		return this.nick;
	}
	
	public String getPass() {
		return this.pass;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public void setNick(final String nick) {
		this.nick = nick;
	}
}
