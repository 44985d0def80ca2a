package com.gardatix.chocolate.nm.nologic;

import java.util.Comparator;

public class NotificationModelSortComparator implements Comparator<NotificationModel> {

    @Override
    public int compare(NotificationModel first, NotificationModel second) {
        // Equal post times compare as 0.
        int retVal = Long.compare(second.getPostTime(), first.getPostTime()); // Newest post time first.
        return retVal;
    }

}
