/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.student.ischool.socket;
/**
 * Defines a Binder call contract through which one process reports the progress of a message send
 * to a listener, and through which it stores and reads back a random id string and a ChatMessage.
 * The states it reports are sending, success, failure with a SocketRespones, and a timeout-timer
 * start. A caller gets a listener from Stub.asInterface, which returns the local object when it
 * lives in the same process and a Proxy otherwise. Each Proxy method writes its arguments into a
 * Parcel under a fixed transaction code, and Stub.onTransact reads them back in the same order
 * before calling the concrete listener. When the remote side does not handle a code, the Proxy
 * falls back to a process-wide default set once through setDefaultImpl.
 */
public interface IMessageSendListener extends android.os.IInterface
{
  /** Default implementation for IMessageSendListener. */
  public static class Default implements com.student.ischool.socket.IMessageSendListener
  {
    /**
     * Each callback here does nothing and each getter returns null, so an instance can be handed
     * to Stub.setDefaultImpl as a fallback that ignores every call.
     */
    @Override public void onSending() throws android.os.RemoteException
    {
    }
    @Override public void onSendSuccess() throws android.os.RemoteException
    {
    }
    @Override public void onSendFail(com.student.ischool.socket.model.SocketRespones respones) throws android.os.RemoteException
    {
    }
    @Override public void startTimeOutTimer() throws android.os.RemoteException
    {
    }
    @Override public void setRandomId(java.lang.String rid) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String getRandomId() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void setChatMessage(com.student.ischool.socket.model.ChatMessage message) throws android.os.RemoteException
    {
    }
    @Override public com.student.ischool.socket.model.ChatMessage getChatMessage() throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      // No Binder backs this object, so it has none to return.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.student.ischool.socket.IMessageSendListener
  {
    /**
     * Token written first into every request Parcel and checked by enforceInterface on receipt; it
     * is also the key under which attachInterface registers the local object, so both processes
     * must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.student.ischool.socket.IMessageSendListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object, so
      // callers in the same process call it directly with no Parcel round trip.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.student.ischool.socket.IMessageSendListener interface,
     * generating a proxy if needed.
     */
    public static com.student.ischool.socket.IMessageSendListener asInterface(android.os.IBinder obj)
    {
      // A null binder yields a null listener rather than a Proxy wrapping nothing.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface gives back an object only when the binder lives in this process and
      // was attached with this descriptor; any other binder is treated as remote and wrapped in a
      // Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.student.ischool.socket.IMessageSendListener))) {
        return ((com.student.ischool.socket.IMessageSendListener)iin);
      }
      return new com.student.ischool.socket.IMessageSendListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Each case must read its arguments in exactly the order and format the matching Proxy
      // method wrote them, and must call writeNoException before writing any result, because the
      // Proxy calls readException before reading that result.
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // A descriptor query is answered with the interface name and needs no token check.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onSending:
        {
          // enforceInterface throws when the Parcel's leading token is not DESCRIPTOR, so a Parcel
          // built for another interface is refused before any argument is read.
          data.enforceInterface(descriptor);
          this.onSending();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSendSuccess:
        {
          data.enforceInterface(descriptor);
          this.onSendSuccess();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSendFail:
        {
          data.enforceInterface(descriptor);
          com.student.ischool.socket.model.SocketRespones _arg0;
          // A leading int marks presence: 0 means the caller passed null, and any other value
          // means a SocketRespones follows and is rebuilt through its CREATOR as a new object on
          // this side.
          if ((0!=data.readInt())) {
            _arg0 = com.student.ischool.socket.model.SocketRespones.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onSendFail(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startTimeOutTimer:
        {
          data.enforceInterface(descriptor);
          this.startTimeOutTimer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setRandomId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // Mirrors the Proxy's writeString, so a null rid arrives as null.
          _arg0 = data.readString();
          this.setRandomId(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getRandomId:
        {
          data.enforceInterface(descriptor);
          // The result goes after writeNoException, matching the order in which the Proxy reads
          // it.
          java.lang.String _result = this.getRandomId();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_setChatMessage:
        {
          data.enforceInterface(descriptor);
          com.student.ischool.socket.model.ChatMessage _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.student.ischool.socket.model.ChatMessage.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.setChatMessage(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getChatMessage:
        {
          data.enforceInterface(descriptor);
          com.student.ischool.socket.model.ChatMessage _result = this.getChatMessage();
          reply.writeNoException();
          // Uses the same presence flag as the requests: 1 followed by the object, or 0 alone for
          // null; PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is being written as
          // a return value.
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
        {
          // Codes not listed here go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Stands in for a listener in another process. Each method obtains a request and a reply
     * Parcel, writes the token and arguments, calls transact, reads the reply, and recycles both
     * Parcels in finally, so they go back to the pool even when transact or readException throws
     * or a fallback returns early.
     */
    private static class Proxy implements com.student.ischool.socket.IMessageSendListener
    {
      /**
       * The binder that receives every transact from this proxy.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onSending() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make a two-way call that blocks until the reply arrives. A false result means
          // the remote object did not handle the code; the call then goes to the default
          // implementation if one is set, and the reply is left unread.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSending, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSending();
            return;
          }
          // Throws locally any exception the remote side recorded in the reply; after
          // writeNoException it returns without effect.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSendSuccess() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSendSuccess, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSendSuccess();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSendFail(com.student.ischool.socket.model.SocketRespones respones) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the presence flag that the Stub's onSendFail case reads: 1 followed by the
          // object, or 0 for null.
          if ((respones!=null)) {
            _data.writeInt(1);
            respones.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSendFail, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSendFail(respones);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startTimeOutTimer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startTimeOutTimer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startTimeOutTimer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setRandomId(java.lang.String rid) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The Stub reads this back with readString, so null passes through unchanged.
          _data.writeString(rid);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setRandomId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setRandomId(rid);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String getRandomId() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getRandomId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // Returning inside try still runs the finally block, so both Parcels are recycled on
            // this path too.
            return getDefaultImpl().getRandomId();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setChatMessage(com.student.ischool.socket.model.ChatMessage message) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((message!=null)) {
            _data.writeInt(1);
            message.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_setChatMessage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setChatMessage(message);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public com.student.ischool.socket.model.ChatMessage getChatMessage() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.student.ischool.socket.model.ChatMessage _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getChatMessage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getChatMessage();
          }
          _reply.readException();
          // A nonzero flag means a ChatMessage follows, and the caller receives a new copy built
          // by CREATOR rather than the remote object itself.
          if ((0!=_reply.readInt())) {
            _result = com.student.ischool.socket.model.ChatMessage.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Shared by every Proxy of this interface in the process; written only by setDefaultImpl and
       * read through getDefaultImpl.
       */
      public static com.student.ischool.socket.IMessageSendListener sDefaultImpl;
    }
    /**
     * Codes start at FIRST_CALL_TRANSACTION and follow method order; Proxy and Stub in both
     * processes must map each method to the same code, or calls reach the wrong case.
     */
    static final int TRANSACTION_onSending = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onSendSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onSendFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_startTimeOutTimer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_setRandomId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getRandomId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_setChatMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getChatMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    /**
     * Keeps only the first non-null impl. For example, setDefaultImpl(a) returns true, and a later
     * setDefaultImpl(b) returns false and leaves a in place; a null impl always returns false.
     */
    public static boolean setDefaultImpl(com.student.ischool.socket.IMessageSendListener impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.student.ischool.socket.IMessageSendListener getDefaultImpl() {
      // Returns null until setDefaultImpl succeeds, and the Proxy fallback stays off until then.
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onSending() throws android.os.RemoteException;
  public void onSendSuccess() throws android.os.RemoteException;
  /**
   * respones may be null; across processes it travels as a 0 flag and arrives as null.
   */
  public void onSendFail(com.student.ischool.socket.model.SocketRespones respones) throws android.os.RemoteException;
  public void startTimeOutTimer() throws android.os.RemoteException;
  /**
   * rid may be null; it passes through the Parcel as written.
   */
  public void setRandomId(java.lang.String rid) throws android.os.RemoteException;
  public java.lang.String getRandomId() throws android.os.RemoteException;
  /**
   * message may be null; across processes it travels as a 0 flag, and any non-null message arrives
   * as a copy rebuilt through CREATOR.
   */
  public void setChatMessage(com.student.ischool.socket.model.ChatMessage message) throws android.os.RemoteException;
  public com.student.ischool.socket.model.ChatMessage getChatMessage() throws android.os.RemoteException;
}
