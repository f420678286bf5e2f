/*
 * Orders buddy records by the same status score and uin tie-break as the default formula but
 * ignores groups, so records from different groups mix in one ordering.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.im.util.ShownFormula;

public class ExternalShowFormula implements ShownFormula {
	/**
	 * Score bits are online 8, away 4, VIP 2 and uin-level bit 4 worth 1, higher first; an away
	 * VIP (6) sorts before an away non-VIP (4). If either argument is null the result stays 0.
	 */
	public int compare(Object o1, Object o2) {
		int rt = 0;
		if (o1 != null && o2 != null) {
			BuddyRecord buddy1 = (BuddyRecord) o1;
			BuddyRecord buddy2 = (BuddyRecord) o2;

			int aOrder = 0, bOrder = 0;
			int aStatus = buddy1.getOnlineStatus();
			int bStatus = buddy2.getOnlineStatus();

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
				rt = -1;
			else if (aOrder < bOrder)
				rt = 1;
			else if (aOrder == bOrder) {
				// Equal scores are ordered by ascending uin.
				if (buddy1.getUin() < buddy2.getUin()) {
					return -1;
				} else if (buddy1.getUin() > buddy2.getUin()) {
					return 1;
				} else if (buddy1.getUin() == buddy2.getUin()) {
					return 0;
				}
			}
		}
		return rt;
	}

}
