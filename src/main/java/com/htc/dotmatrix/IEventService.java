/*
 * Carries calls between the EventService and its clients over Binder. A client gets an
 * IEventService from asInterface: the Stub itself when the service runs in the caller's process,
 * otherwise a Proxy. For each method the Proxy writes the descriptor token and the arguments into
 * a Parcel and transacts with that method's code. The Stub's onTransact checks the token, reads
 * the arguments in the same order, calls the service and writes back a no-exception marker and the
 * result. Both sides must agree on the shared TRANSACTION_ codes and on the order of the fields in
 * each Parcel.
 */
package com.htc.dotmatrix;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import java.util.List;
import java.util.function.Consumer;

/**
 * EventService's binder interface. CoverService, NotificationService and SystemUIService bind it.
 * Arguments travel typed; each result travels as one Parcel value (null allowed), and
 * reorderCurrEventType also sends its out array back after the result.
 */
public interface IEventService extends IInterface {
  /**
   * The Stub writes the returned EventInfo with writeValue, so a null result reaches the caller as
   * null.
   */
  EventInfo getEventInfoByType(int eventType) throws RemoteException;

  /**
   * Ranks the events, fills eventInfo[0] with the current one and returns its type.
   */
  int reorderCurrEventType(EventInfo[] eventInfo) throws RemoteException;

  /**
   * The intent may be null, because writeTypedObject writes a null marker that readTypedObject
   * turns back into null on the service side.
   */
  EventInfo addEventInfoByType(int eventType, Intent intent) throws RemoteException;

  EventInfo addNotificationEventByType(int eventType, Intent intent) throws RemoteException;

  EventInfo removeEventInfoByType(int eventType) throws RemoteException;

  /**
   * The id crosses as a full 64-bit long through writeLong and readLong.
   */
  EventInfo removeCalendarEvent(long id) throws RemoteException;

  EventInfo removeNotificationEvent(int deleteType) throws RemoteException;

  /**
   * Moves the notification rotation: 2 left, 3 right.
   */
  void shiftNotification(int moveDirectionType) throws RemoteException;

  /**
   * The service's int is boxed to an Integer for writeValue, and the Proxy unboxes it again.
   */
  int getCurrNotificationCount() throws RemoteException;

  long getHeadNotificationTimestamp() throws RemoteException;

  long getTailNotificationTimestamp() throws RemoteException;

  void launchNotification(int eventType) throws RemoteException;

  void launchAlart(int eventType) throws RemoteException;

  ThirdPartyNotifyInfo get3rdNotificationByEventType(int eventType) throws RemoteException;

  ThirdPartyNotifyInfo get3rdNotificationByPkgName(String pkgName) throws RemoteException;

  boolean isNotificationEnable(int eventType) throws RemoteException;

  boolean isNotificationEvent(EventInfo eventInfo) throws RemoteException;

  void notificationPosted(int eventType, PendingIntent action) throws RemoteException;

  void notificationRemoved(int eventType) throws RemoteException;

  void reorderNotification() throws RemoteException;

  boolean checkEventUpdateCondition(boolean bMoreCondition) throws RemoteException;

  void eventUpdate(Intent intent) throws RemoteException;

  boolean isMusicPlaying() throws RemoteException;

  boolean isFMRadioPlaying() throws RemoteException;

  boolean isFMNameCustomized() throws RemoteException;

  void playPause() throws RemoteException;

  void next() throws RemoteException;

  void previous() throws RemoteException;

  String getMusicTitle() throws RemoteException;

  String getMusicAlbum() throws RemoteException;

  boolean isLowBattery() throws RemoteException;

  boolean getFlashlightState() throws RemoteException;

  void setFlashlightState(boolean bState) throws RemoteException;

  int getPrePhoneState() throws RemoteException;

  void sendMsgToGame(int msg) throws RemoteException;

  boolean isPlayingDemoMode() throws RemoteException;

  boolean isOutputToTV() throws RemoteException;

  void enterDemoMode() throws RemoteException;

  void pauseDemoMode() throws RemoteException;

  VoiceRecorderInfo getVoiceRecorderInfo() throws RemoteException;

  /**
   * The list crosses with writeValue and readValue, so each element must be a type writeValue can
   * write, and it is rebuilt through the Stub's LOADER.
   */
  List<CallInfo> getCallHistory() throws RemoteException;

  WeatherInfo getWeatherInfo() throws RemoteException;

  String getEventServiceVersion() throws RemoteException;

  public static abstract class Stub extends Binder implements IEventService {
    /**
     * writeInterfaceToken writes this string ahead of every call, and enforceInterface checks it
     * on arrival, so both ends must use the identical string or the call fails with a
     * SecurityException.
     */
    private static final String DESCRIPTOR = "com.htc.dotmatrix.IEventService";

    /**
     * Parcelable results are rebuilt with this loader, which sees the app's classes.
     */
    private static final ClassLoader LOADER = IEventService.class.getClassLoader();

    /**
     * The codes run in steps of one from FIRST_CALL_TRANSACTION, offsets 0 through 42. Stub and
     * Proxy use the same constants, so a call reaches the right case only when both ends are built
     * from this same numbering.
     */
    static final int TRANSACTION_getEventInfoByType = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_reorderCurrEventType = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_addEventInfoByType = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_addNotificationEventByType = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_removeEventInfoByType = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_removeCalendarEvent = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_removeNotificationEvent = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_shiftNotification = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getCurrNotificationCount = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getHeadNotificationTimestamp = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_getTailNotificationTimestamp = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_launchNotification = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_launchAlart = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_get3rdNotificationByEventType = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_get3rdNotificationByPkgName = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_isNotificationEnable = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_isNotificationEvent = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_notificationPosted = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int TRANSACTION_notificationRemoved = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int TRANSACTION_reorderNotification = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int TRANSACTION_checkEventUpdateCondition = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int TRANSACTION_eventUpdate = IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int TRANSACTION_isMusicPlaying = IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int TRANSACTION_isFMRadioPlaying = IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_isFMNameCustomized = IBinder.FIRST_CALL_TRANSACTION + 24;
    static final int TRANSACTION_playPause = IBinder.FIRST_CALL_TRANSACTION + 25;
    static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 26;
    static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 27;
    static final int TRANSACTION_getMusicTitle = IBinder.FIRST_CALL_TRANSACTION + 28;
    static final int TRANSACTION_getMusicAlbum = IBinder.FIRST_CALL_TRANSACTION + 29;
    static final int TRANSACTION_isLowBattery = IBinder.FIRST_CALL_TRANSACTION + 30;
    static final int TRANSACTION_getFlashlightState = IBinder.FIRST_CALL_TRANSACTION + 31;
    static final int TRANSACTION_setFlashlightState = IBinder.FIRST_CALL_TRANSACTION + 32;
    static final int TRANSACTION_getPrePhoneState = IBinder.FIRST_CALL_TRANSACTION + 33;
    static final int TRANSACTION_sendMsgToGame = IBinder.FIRST_CALL_TRANSACTION + 34;
    static final int TRANSACTION_isPlayingDemoMode = IBinder.FIRST_CALL_TRANSACTION + 35;
    static final int TRANSACTION_isOutputToTV = IBinder.FIRST_CALL_TRANSACTION + 36;
    static final int TRANSACTION_enterDemoMode = IBinder.FIRST_CALL_TRANSACTION + 37;
    static final int TRANSACTION_pauseDemoMode = IBinder.FIRST_CALL_TRANSACTION + 38;
    static final int TRANSACTION_getVoiceRecorderInfo = IBinder.FIRST_CALL_TRANSACTION + 39;
    static final int TRANSACTION_getCallHistory = IBinder.FIRST_CALL_TRANSACTION + 40;
    static final int TRANSACTION_getWeatherInfo = IBinder.FIRST_CALL_TRANSACTION + 41;
    /**
     * Must stay the highest code, because onTransact uses it as the top of its accepted range.
     * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 to 43, and a code of 44 goes to
     * Binder's default handling.
     */
    static final int TRANSACTION_getEventServiceVersion = IBinder.FIRST_CALL_TRANSACTION + 42;

    /**
     * Registering the descriptor is what lets queryLocalInterface in asInterface find this object
     * when the caller is in the same process.
     */
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A local object is returned as is, so its calls are plain method
     * calls and never pass through a Parcel.
     */
    public static IEventService asInterface(IBinder obj) {
      if (obj == null)
        return null;
      IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process the local object is returned. Otherwise calls go through a Proxy.
      return (iInterface != null && iInterface instanceof IEventService) ? (IEventService)iInterface : new Proxy(obj);
    }

    /**
     * The Stub is itself the Binder, so it returns itself. The Proxy instead returns the remote
     * binder it wraps.
     */
    public IBinder asBinder() {
      return this;
    }

    /**
     * Runs once for each incoming transaction. It answers the descriptor query, turns away codes
     * outside this interface, and otherwise reads the arguments, calls the service method and
     * writes the reply.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // A code below the range, or above TRANSACTION_getEventServiceVersion, is not one of this
      // interface's calls, so it goes to Binder's default handling and is never unmarshalled here.
      if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_getEventServiceVersion)
        return super.onTransact(code, data, reply, flags);
      // Consumes the interface token that the Proxy wrote first, so it has to run before any
      // argument is read.
      data.enforceInterface(DESCRIPTOR);
      // The read order of each case must match the Proxy's write order.
      Object result = null;
      // Stays null for every code except reorderCurrEventType. A non-null value means an extra
      // array follows the result in the reply.
      EventInfo[] out = null;
      switch (code) {
        case TRANSACTION_getEventInfoByType: result = getEventInfoByType(data.readInt()); break;
        case TRANSACTION_reorderCurrEventType:
          // Only the length arrives. The service gets an array of nulls of that size to fill. For
          // example, a caller passing a one-slot array produces new EventInfo[1] here, and the
          // service sets slot 0.
          out = new EventInfo[data.readInt()];
          result = reorderCurrEventType(out);
          break;
        case TRANSACTION_addEventInfoByType: result = addEventInfoByType(data.readInt(), data.readTypedObject(Intent.CREATOR)); break;
        case TRANSACTION_addNotificationEventByType: result = addNotificationEventByType(data.readInt(), data.readTypedObject(Intent.CREATOR)); break;
        case TRANSACTION_removeEventInfoByType: result = removeEventInfoByType(data.readInt()); break;
        case TRANSACTION_removeCalendarEvent: result = removeCalendarEvent(data.readLong()); break;
        case TRANSACTION_removeNotificationEvent: result = removeNotificationEvent(data.readInt()); break;
        // Void methods leave result null. writeValue(null) still goes into the reply, and the
        // Proxy reads it and discards it.
        case TRANSACTION_shiftNotification: shiftNotification(data.readInt()); break;
        // Primitive results are autoboxed before writeValue. For example, an int of 3 is written
        // with an Integer tag and read back by the Proxy as Integer 3.
        case TRANSACTION_getCurrNotificationCount: result = getCurrNotificationCount(); break;
        case TRANSACTION_getHeadNotificationTimestamp: result = getHeadNotificationTimestamp(); break;
        case TRANSACTION_getTailNotificationTimestamp: result = getTailNotificationTimestamp(); break;
        case TRANSACTION_launchNotification: launchNotification(data.readInt()); break;
        case TRANSACTION_launchAlart: launchAlart(data.readInt()); break;
        case TRANSACTION_get3rdNotificationByEventType: result = get3rdNotificationByEventType(data.readInt()); break;
        case TRANSACTION_get3rdNotificationByPkgName: result = get3rdNotificationByPkgName(data.readString()); break;
        case TRANSACTION_isNotificationEnable: result = isNotificationEnable(data.readInt()); break;
        // readTypedObject returns null when the caller passed a null EventInfo.
        case TRANSACTION_isNotificationEvent: result = isNotificationEvent(data.readTypedObject(EventInfo.CREATOR)); break;
        case TRANSACTION_notificationPosted: notificationPosted(data.readInt(), data.readTypedObject(PendingIntent.CREATOR)); break;
        case TRANSACTION_notificationRemoved: notificationRemoved(data.readInt()); break;
        case TRANSACTION_reorderNotification: reorderNotification(); break;
        case TRANSACTION_checkEventUpdateCondition: result = checkEventUpdateCondition(data.readBoolean()); break;
        case TRANSACTION_eventUpdate: eventUpdate(data.readTypedObject(Intent.CREATOR)); break;
        case TRANSACTION_isMusicPlaying: result = isMusicPlaying(); break;
        case TRANSACTION_isFMRadioPlaying: result = isFMRadioPlaying(); break;
        case TRANSACTION_isFMNameCustomized: result = isFMNameCustomized(); break;
        case TRANSACTION_playPause: playPause(); break;
        case TRANSACTION_next: next(); break;
        case TRANSACTION_previous: previous(); break;
        case TRANSACTION_getMusicTitle: result = getMusicTitle(); break;
        case TRANSACTION_getMusicAlbum: result = getMusicAlbum(); break;
        case TRANSACTION_isLowBattery: result = isLowBattery(); break;
        case TRANSACTION_getFlashlightState: result = getFlashlightState(); break;
        case TRANSACTION_setFlashlightState: setFlashlightState(data.readBoolean()); break;
        case TRANSACTION_getPrePhoneState: result = getPrePhoneState(); break;
        case TRANSACTION_sendMsgToGame: sendMsgToGame(data.readInt()); break;
        case TRANSACTION_isPlayingDemoMode: result = isPlayingDemoMode(); break;
        case TRANSACTION_isOutputToTV: result = isOutputToTV(); break;
        case TRANSACTION_enterDemoMode: enterDemoMode(); break;
        case TRANSACTION_pauseDemoMode: pauseDemoMode(); break;
        case TRANSACTION_getVoiceRecorderInfo: result = getVoiceRecorderInfo(); break;
        // writeValue writes a List element by element, and the Proxy's readValue rebuilds it as a
        // list.
        case TRANSACTION_getCallHistory: result = getCallHistory(); break;
        case TRANSACTION_getWeatherInfo: result = getWeatherInfo(); break;
        case TRANSACTION_getEventServiceVersion: result = getEventServiceVersion(); break;
      }
      // Only reached when the service method returns normally. An exception thrown above leaves
      // onTransact, and Binder's own dispatch reports it in the reply, where the Proxy's
      // readException rethrows it.
      reply.writeNoException();
      reply.writeValue(result);
      // Written after the result because the Proxy reads the result first and then the array. The
      // return-value flag tells each element that it is being written as a returned value.
      if (out != null)
        reply.writeTypedArray(out, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      return true;
    }

    /**
     * Turns each interface call into one blocking transact on the remote binder. All marshalling
     * goes through the shared call helper.
     */
    private static class Proxy implements IEventService {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      /**
       * Sends one call: the descriptor, then whatever args writes (null for none). Returns the
       * result value; when out is given, the out array the service filled is read back into it.
       * A remote exception is rethrown here by readException.
       */
      private Object call(int code, Consumer<Parcel> args, EventInfo[] out) throws RemoteException {
        // Both Parcels come from the pool and are recycled in the finally block, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (args != null)
            args.accept(data);
          // A flag of 0 makes this a two-way call, so the thread blocks until the service has
          // written its reply.
          this.mRemote.transact(code, data, reply, 0);
          // Must come before readValue, because the reply begins with the exception header. If the
          // service failed, this throws and nothing else is read.
          reply.readException();
          // LOADER is needed so that readValue can rebuild this app's Parcelable results, such as
          // EventInfo or WeatherInfo.
          Object result = reply.readValue(LOADER);
          // readTypedArray needs the reply's array length to match out. It does here, because the
          // Stub built its array from the length this Proxy sent.
          if (out != null)
            reply.readTypedArray(out, EventInfo.CREATOR);
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Shorthand for calls that have no out array, which is every method except
       * reorderCurrEventType.
       */
      private Object call(int code, Consumer<Parcel> args) throws RemoteException {
        return call(code, args, null);
      }

      public EventInfo getEventInfoByType(int eventType) throws RemoteException {
        return (EventInfo)call(TRANSACTION_getEventInfoByType, d -> d.writeInt(eventType));
      }

      public int reorderCurrEventType(EventInfo[] eventInfo) throws RemoteException {
        // Only eventInfo.length is sent, not its contents. The slots the service fills come back
        // after the result and overwrite the caller's array. The array must be non-null, since its
        // length is read.
        return (Integer)call(TRANSACTION_reorderCurrEventType, d -> d.writeInt(eventInfo.length), eventInfo);
      }

      public EventInfo addEventInfoByType(int eventType, Intent intent) throws RemoteException {
        // The int goes first and the intent second, which is the order the Stub's case reads them.
        return (EventInfo)call(TRANSACTION_addEventInfoByType, d -> {
          d.writeInt(eventType);
          d.writeTypedObject(intent, 0);
        });
      }

      public EventInfo addNotificationEventByType(int eventType, Intent intent) throws RemoteException {
        return (EventInfo)call(TRANSACTION_addNotificationEventByType, d -> {
          d.writeInt(eventType);
          d.writeTypedObject(intent, 0);
        });
      }

      public EventInfo removeEventInfoByType(int eventType) throws RemoteException {
        return (EventInfo)call(TRANSACTION_removeEventInfoByType, d -> d.writeInt(eventType));
      }

      public EventInfo removeCalendarEvent(long id) throws RemoteException {
        return (EventInfo)call(TRANSACTION_removeCalendarEvent, d -> d.writeLong(id));
      }

      public EventInfo removeNotificationEvent(int deleteType) throws RemoteException {
        return (EventInfo)call(TRANSACTION_removeNotificationEvent, d -> d.writeInt(deleteType));
      }

      public void shiftNotification(int moveDirectionType) throws RemoteException {
        call(TRANSACTION_shiftNotification, d -> d.writeInt(moveDirectionType));
      }

      public int getCurrNotificationCount() throws RemoteException {
        // Passing null args sends only the interface token, which matches the Stub's case reading
        // nothing.
        return (Integer)call(TRANSACTION_getCurrNotificationCount, null);
      }

      public long getHeadNotificationTimestamp() throws RemoteException {
        // The service's long arrives boxed as a Long, so the cast and unboxing here give the same
        // 64-bit value.
        return (Long)call(TRANSACTION_getHeadNotificationTimestamp, null);
      }

      public long getTailNotificationTimestamp() throws RemoteException {
        return (Long)call(TRANSACTION_getTailNotificationTimestamp, null);
      }

      public void launchNotification(int eventType) throws RemoteException {
        call(TRANSACTION_launchNotification, d -> d.writeInt(eventType));
      }

      public void launchAlart(int eventType) throws RemoteException {
        call(TRANSACTION_launchAlart, d -> d.writeInt(eventType));
      }

      public ThirdPartyNotifyInfo get3rdNotificationByEventType(int eventType) throws RemoteException {
        return (ThirdPartyNotifyInfo)call(TRANSACTION_get3rdNotificationByEventType, d -> d.writeInt(eventType));
      }

      public ThirdPartyNotifyInfo get3rdNotificationByPkgName(String pkgName) throws RemoteException {
        return (ThirdPartyNotifyInfo)call(TRANSACTION_get3rdNotificationByPkgName, d -> d.writeString(pkgName));
      }

      public boolean isNotificationEnable(int eventType) throws RemoteException {
        // The Stub boxes its boolean into a Boolean, so this cast matches the tag that writeValue
        // wrote.
        return (Boolean)call(TRANSACTION_isNotificationEnable, d -> d.writeInt(eventType));
      }

      public boolean isNotificationEvent(EventInfo eventInfo) throws RemoteException {
        // A null eventInfo is sent as a null marker. The Stub then passes null on to the service's
        // isNotificationEvent.
        return (Boolean)call(TRANSACTION_isNotificationEvent, d -> d.writeTypedObject(eventInfo, 0));
      }

      public void notificationPosted(int eventType, PendingIntent action) throws RemoteException {
        // The int goes first and the PendingIntent second, matching the Stub's read order. A null
        // action crosses as null.
        call(TRANSACTION_notificationPosted, d -> {
          d.writeInt(eventType);
          d.writeTypedObject(action, 0);
        });
      }

      public void notificationRemoved(int eventType) throws RemoteException {
        call(TRANSACTION_notificationRemoved, d -> d.writeInt(eventType));
      }

      public void reorderNotification() throws RemoteException {
        call(TRANSACTION_reorderNotification, null);
      }

      public boolean checkEventUpdateCondition(boolean bMoreCondition) throws RemoteException {
        // writeBoolean here pairs with readBoolean in the Stub, so the flag crosses in a single
        // field.
        return (Boolean)call(TRANSACTION_checkEventUpdateCondition, d -> d.writeBoolean(bMoreCondition));
      }

      public void eventUpdate(Intent intent) throws RemoteException {
        call(TRANSACTION_eventUpdate, d -> d.writeTypedObject(intent, 0));
      }

      public boolean isMusicPlaying() throws RemoteException {
        return (Boolean)call(TRANSACTION_isMusicPlaying, null);
      }

      public boolean isFMRadioPlaying() throws RemoteException {
        return (Boolean)call(TRANSACTION_isFMRadioPlaying, null);
      }

      public boolean isFMNameCustomized() throws RemoteException {
        return (Boolean)call(TRANSACTION_isFMNameCustomized, null);
      }

      public void playPause() throws RemoteException {
        call(TRANSACTION_playPause, null);
      }

      public void next() throws RemoteException {
        call(TRANSACTION_next, null);
      }

      public void previous() throws RemoteException {
        call(TRANSACTION_previous, null);
      }

      public String getMusicTitle() throws RemoteException {
        return (String)call(TRANSACTION_getMusicTitle, null);
      }

      public String getMusicAlbum() throws RemoteException {
        return (String)call(TRANSACTION_getMusicAlbum, null);
      }

      public boolean isLowBattery() throws RemoteException {
        return (Boolean)call(TRANSACTION_isLowBattery, null);
      }

      public boolean getFlashlightState() throws RemoteException {
        return (Boolean)call(TRANSACTION_getFlashlightState, null);
      }

      /**
       * The new state crosses as a boolean. The Stub's case writes a null result, and this method
       * ignores it.
       */
      public void setFlashlightState(boolean bState) throws RemoteException {
        call(TRANSACTION_setFlashlightState, d -> d.writeBoolean(bState));
      }

      public int getPrePhoneState() throws RemoteException {
        return (Integer)call(TRANSACTION_getPrePhoneState, null);
      }

      public void sendMsgToGame(int msg) throws RemoteException {
        call(TRANSACTION_sendMsgToGame, d -> d.writeInt(msg));
      }

      public boolean isPlayingDemoMode() throws RemoteException {
        return (Boolean)call(TRANSACTION_isPlayingDemoMode, null);
      }

      public boolean isOutputToTV() throws RemoteException {
        return (Boolean)call(TRANSACTION_isOutputToTV, null);
      }

      public void enterDemoMode() throws RemoteException {
        call(TRANSACTION_enterDemoMode, null);
      }

      public void pauseDemoMode() throws RemoteException {
        call(TRANSACTION_pauseDemoMode, null);
      }

      public VoiceRecorderInfo getVoiceRecorderInfo() throws RemoteException {
        return (VoiceRecorderInfo)call(TRANSACTION_getVoiceRecorderInfo, null);
      }

      /**
       * readValue returns a raw List, so the element type is not checked here. A wrong element
       * type only fails later, where an element is used as a CallInfo.
       */
      @SuppressWarnings("unchecked")
      public List<CallInfo> getCallHistory() throws RemoteException {
        return (List<CallInfo>)call(TRANSACTION_getCallHistory, null);
      }

      public WeatherInfo getWeatherInfo() throws RemoteException {
        return (WeatherInfo)call(TRANSACTION_getWeatherInfo, null);
      }

      public String getEventServiceVersion() throws RemoteException {
        // Like the other string getters, this returns null when the service returned null, because
        // writeValue and readValue keep null strings.
        return (String)call(TRANSACTION_getEventServiceVersion, null);
      }
    }
  }
}
