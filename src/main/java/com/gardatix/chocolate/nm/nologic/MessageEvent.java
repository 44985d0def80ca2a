/*
 * Three plain holder classes each carry one value: two wrap a NotificationModel and one wraps a
 * type string.
 */
package com.gardatix.chocolate.nm.nologic;

public class MessageEvent {

    /**
     * This class and NLServiceToChatHeadMSG have identical fields and getters, so only the class
     * tells the two messages apart.
     */
    public static class ChatHeadToNLServiceMSG {

        public NotificationModel message;

        public ChatHeadToNLServiceMSG(NotificationModel message) {
            this.message = message;
        }

        public NotificationModel getMessage() {
            return this.message;
        }
    }

    public static class NLServiceToChatHeadMSG {

        public NotificationModel message;

        public NLServiceToChatHeadMSG(NotificationModel message) {
            this.message = message;
        }

        public NotificationModel getMessage() {
            return this.message;
        }
    }

    public static class ClearAllMSG {

        public String type;

        public ClearAllMSG(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

}
