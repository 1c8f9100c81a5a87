/*
 * Stand-in for the Facebook SDK's GameRequestContent (not the real SDK): a game request's title,
 * message and action type.
 */
package com.facebook.share.model;

public class GameRequestContent {
    /**
     * Only ASKFOR exists in this stub; the Facebook SDK's ActionType also has SEND and TURN.
     */
    public enum ActionType {
        ASKFOR
    }

    private final String title;
    private final String message;
    private final ActionType actionType;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        actionType = builder.actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public static class Builder {
        private String title;
        private String message;
        private ActionType actionType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
