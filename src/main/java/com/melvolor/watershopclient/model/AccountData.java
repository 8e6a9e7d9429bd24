/*
 * Holds one account's figures as a serializable bean: an ID, a member ID, and the balance, frozen
 * and charged amounts as doubles. Each is read and written through a plain getter and setter with
 * no checks.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

public class AccountData implements Serializable {
	
	private int Id;
	
	private int MemId;
	
	private double Balance;
	
	private double FreezeAmount;
	
	private double ChargeAmount;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getMemId() {
		return MemId;
	}

	public void setMemId(int memId) {
		MemId = memId;
	}

	public double getBalance() {
		return Balance;
	}

	public void setBalance(double balance) {
		Balance = balance;
	}

	public double getFreezeAmount() {
		return FreezeAmount;
	}

	public void setFreezeAmount(double freezeAmount) {
		FreezeAmount = freezeAmount;
	}

	public double getChargeAmount() {
		return ChargeAmount;
	}

	public void setChargeAmount(double chargeAmount) {
		ChargeAmount = chargeAmount;
	}
	
	
}
