package com.gardatix.chocolate.nm.nologic;

import java.util.Comparator;

public class NotificationModelSortComparator implements Comparator<NotificationModel> {

    @Override
    public int compare(NotificationModel first, NotificationModel second) {
        // This never returns 0; equal post times compare as 1.
        int retVal = first.getPostTime() > second.getPostTime() ? -1 : 1; // Newest post time first.
        return retVal;
    }

}
