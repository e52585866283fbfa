/*
 * Keeps an in-memory array of card revoke plans read from DefaultStorager and refuses writes that
 * would overlap an existing plan. add and update first test the candidate against the cached plans
 * with checkRevokeConfictWithOthers. They then write through the storager and call loadFromDB,
 * which replaces the cached array with a fresh one; del and cancel write and reload the same way.
 * The array reference is swapped as a whole under objLock, and readers take the current reference
 * instead of changing it.
 */
package cn.com.brivotia.IDCard.common.manager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.DefaultStorager;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;

import java.math.BigInteger;
import java.util.Vector;

public class PlanRevokeManager {
	/**
	 * Starts empty, so lookups before the first loadFromDB find nothing; a null result from
	 * storage leaves the previous array in place.
	 */
	private static CardPlanRevoke[] plans = new CardPlanRevoke[0];
	
	private static Object objLock = new Object();
	
	public static void loadFromDB() throws Exception {
		try {
			DefaultStorager storage = DefaultStorager.getDefaultInstance();
			CardPlanRevoke[] cpr = storage.getCardPlanRevoke();
			if (cpr != null)
			{
				synchronized(objLock)
				{
					plans = cpr;
				}
			}			
		} catch (StoragerException e) {
			throw new Exception(e.getMessage());
		} catch (ConnectionException e) {
			throw new Exception(e.getMessage());
		}
	}
	
	public static CardPlanRevoke[] getAll() {
		synchronized(objLock)
		{
			return plans;
		}
	}
	
	/**
	 * Keeps only plans whose status is 1, copied into a new array on every call, so callers can
	 * change the result without touching the cache.
	 */
	public static CardPlanRevoke[] getValidPlanRevokes() {
		Vector vt = new Vector();
		CardPlanRevoke[] cps = plans;
		for (int i = 0; i < cps.length; i++) {
			if (cps[i].getPlanStatus() == 1 )
				vt.add(cps[i]);
		}
		
		CardPlanRevoke[] validPlans = new CardPlanRevoke[vt.size()];
		for (int i = 0; i < validPlans.length; i++) {
			validPlans[i] = (CardPlanRevoke) vt.get(i);
		}
		
		return validPlans;
	}
	
	public static void add(CardPlanRevoke plan) throws Exception{
		CardPlanRevoke[] cprs = getAll();
		checkRevokeConfictWithOthers(plan,cprs);
		
		try {
			DefaultStorager storage = DefaultStorager.getDefaultInstance();
			storage.saveCardPlanRevoke(plan);
			loadFromDB();
		} catch (Exception e) {			
			throw e;
		}
	}
	
	/**
	 * A plan with the same id always conflicts, even one with status 4. Other plans with status 4,
	 * or with a different plan type or card type, are skipped.
	 */
	public static void checkRevokeConfictWithOthers(CardPlanRevoke in,CardPlanRevoke[] others) throws Exception {
		if ((others == null) || (others.length == 0))
			return;
		CardPlanRevoke[] cprs = others;
		for (int i=0;i<cprs.length;i++)
		{
			if (in.getPlanId() == cprs[i].getPlanId())
				throw new Exception("plan id must't be same with other");
			if (cprs[i].getPlanStatus() == 4)
				continue;
			
			if ((in.getPlanType() != cprs[i].getPlanType()) ||
				(in.getCardType() != cprs[i].getCardType()))
				continue;
			
			BigInteger Ab = in.getStartCondition();
			BigInteger Be = in.getEndCondition();
			BigInteger ab = cprs[i].getStartCondition();
			BigInteger be = cprs[i].getEndCondition();
			
			// For plan type 2, the ranges clash when they are identical, in either order, or when
			// an endpoint lies strictly inside the other range; other types also count shared
			// endpoints. Example: a new [10,20] against an existing [20,30] passes for type 2 but
			// conflicts for other types, because isContain(20,20,30) is true.
			if (in.getPlanType() == 2) {
				if ((Ab.equals(ab) && Be.equals(be)) || (Ab.equals(be) && Be.equals(ab)))
					throw new Exception("conflict with other plan");
				if (isContain2(Ab,ab,be) || isContain2(Be,ab,be) || isContain2(ab,Ab,Be) || isContain2(be,Ab,Be))
					throw new Exception("conflict with other plan");				
			} else {
				if (isContain(Ab,ab,be) || isContain(Be,ab,be) || isContain(ab,Ab,Be) || isContain(be,Ab,Be))
					throw new Exception("conflict with other plan");				
			}
		
		}
	}
	
	/**
	 * Scans the cached array in order and returns the first plan with a matching id, or null when
	 * none matches.
	 */
	public static CardPlanRevoke getPlanRevoke(int id) {
		if(plans == null) {
			return null;
		}
		
	    for(int i=0;i<plans.length;i++) {
	    	if(plans[i].getPlanId() == id) {
	    		return plans[i];
	    	}
	    }
	    
		return null;
	}
	
	/**
	 * Inclusive test: the value may equal either bound.
	 */
	private static boolean isContain(BigInteger value,BigInteger left,BigInteger right) {
		if ((value.compareTo(left) >= 0) && (value.compareTo(right) <= 0))
			return true;
		else
			return false;
	}
	
	/**
	 * Exclusive test: the value must lie strictly between the bounds.
	 */
	private static boolean isContain2(BigInteger value,BigInteger left,BigInteger right) {
		if ((value.compareTo(left) > 0) && (value.compareTo(right) < 0))
			return true;
		else
			return false;
	}
	
	public static void del(int planid) throws Exception {
		
		try {
			DefaultStorager storage = DefaultStorager.getDefaultInstance();
			storage.deleteCardPlanRevoke(planid);
			loadFromDB();
		} catch (Exception e) {			
			throw e;
		}
	}
	
	public static void cancel(int planid) throws Exception {
		
		try {
			DefaultStorager storage = DefaultStorager.getDefaultInstance();
			storage.cancleCardPlanRevoke(planid);
			loadFromDB();
		} catch (Exception e) {			
			throw e;
		}
	}
	
	/**
	 * The stored copy of this plan is left out of the check; otherwise the same-id rule would
	 * always reject the update.
	 */
	public static void update(CardPlanRevoke plan) throws Exception {
		CardPlanRevoke[] cprs = getAll();
		Vector others = new Vector();
		for (int i = 0; i < cprs.length; i++) {
			if (cprs[i].getPlanId() != plan.getPlanId())
				others.add(cprs[i]);
		}
		checkRevokeConfictWithOthers(plan,(CardPlanRevoke[]) others.toArray(new CardPlanRevoke[0]));
		
		try {
			DefaultStorager storage = DefaultStorager.getDefaultInstance();
			storage.updateCardPlanRevoke(plan, plan.getPlanId());
			loadFromDB();
		} catch (Exception e) {			
			throw e;
		}
	}

}
