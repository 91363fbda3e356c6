package unnamed;

import java.util.List;

/**
 * Hears the instant meetings (MeetingManager), on the main thread: the list of meetings changed, a meeting came or
 * changed, one ended, one was fetched anew.
 */
public interface MeetingListener {

    void onMeetingListChanged(List<Meeting> meetings);

    void onMeetingChanged(Meeting meeting);

    void onMeetingEnded(Meeting meeting);

    void onMeetingUpdated(Meeting meeting);
}
