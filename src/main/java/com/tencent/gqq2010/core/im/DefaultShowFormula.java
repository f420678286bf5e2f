/*
 * Orders buddy records for display: first by group number ascending, then within a group by a
 * status score from highest to lowest, then by uin ascending.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.im.util.ShownFormula;

class DefaultShowFormula implements ShownFormula {
	/**
	 * Score bits are online 8, away 4, VIP 2 and uin-level bit 4 worth 1; an online non-VIP (8)
	 * sorts before an away VIP with the level bit (4+2+1=7). A null on either side compares as 0,
	 * meaning equal.
	 */
	public int compare(Object o1, Object o2) {
		int rt = 0;
		if (o1 == null || o2 == null)
			return 0;

		BuddyRecord buddy1 = (BuddyRecord) o1;
		BuddyRecord buddy2 = (BuddyRecord) o2;

		if (buddy1.getGroup() < buddy2.getGroup())
			return -1;

		if (buddy1.getGroup() > buddy2.getGroup())
			return 1;

		if (buddy1.getGroup() == buddy2.getGroup()) {

			int aOrder = 0, bOrder = 0;
			int aStatus = buddy1.getOnlineStatus();
			int bStatus = buddy2.getOnlineStatus();

			// Statuses other than online and away, such as busy or offline, add nothing to the
			// score.
			switch (aStatus) {
			case CommonBuddyRecord.STATUS_ONLINE:
				aOrder |= 8;
				break;
			case CommonBuddyRecord.STATUS_AWAY:
				aOrder |= 4;
				break;
			}

			switch (bStatus) {
			case CommonBuddyRecord.STATUS_ONLINE:
				bOrder |= 8;
				break;
			case CommonBuddyRecord.STATUS_AWAY:
				bOrder |= 4;
				break;
			}

			if (buddy1.isVip()) {
				aOrder |= 2;
			}

			if (buddy2.isVip()) {
				bOrder |= 2;
			}

			if ((buddy1.getUinLevel() & 4) != 0) {
				aOrder |= 1;
			}

			if ((buddy2.getUinLevel() & 4) != 0) {
				bOrder |= 1;
			}

			if (aOrder > bOrder)
				return -1;
			if (aOrder < bOrder)
				return 1;

			if (aOrder == bOrder) {
				// Equal scores fall back to uin, so two distinct buddies never compare equal.
				if (buddy1.getUin() < buddy2.getUin()) {
					return -1;
				}
				if (buddy1.getUin() > buddy2.getUin()) {
					return 1;
				}

				if (buddy1.getUin() == buddy2.getUin())
					return 0;
			}

		}
		return rt;
	}
}
