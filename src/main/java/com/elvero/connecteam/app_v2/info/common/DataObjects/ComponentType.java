/*
 * Five component kinds: none, dashboard, container, LearningPath and chat.
 */
package com.elvero.connecteam.app_v2.info.common.DataObjects;

public enum ComponentType{

	none, dashboard, container, LearningPath, chat

}
