/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.student.ischool.socket;
/**
 * Binder interface of the chat service. Each call is void, may throw RemoteException, and, because
 * it is sent without the one-way flag, waits until the other side has run it. Clients call through
 * Stub.Proxy, which writes the arguments into a Parcel. On the service side, Stub.onTransact reads
 * them back in the same order and runs the implementation.
 */
public interface IChatService extends android.os.IInterface
{
  /** Default implementation for IChatService. */
  public static class Default implements com.student.ischool.socket.IChatService
  {
    /**
     * Default does nothing in any method, so it can serve as a fallback through setDefaultImpl.
     */
    @Override public void start() throws android.os.RemoteException
    {
    }
    @Override public void restart() throws android.os.RemoteException
    {
    }
    @Override public void close() throws android.os.RemoteException
    {
    }
    @Override public void inroom(java.lang.String roomId, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
    {
    }
    @Override public void outroom(java.lang.String roomId) throws android.os.RemoteException
    {
    }
    @Override public void lectorSpeak(com.student.ischool.socket.model.WeiKeMessage message, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
    {
    }
    @Override public void listenerSpeak(com.student.ischool.socket.model.WeiKeMessage message, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
    {
    }
    @Override public void revokeLecture(com.student.ischool.socket.model.WeiKeMessage message, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
    {
    }
    @Override public void removeListener(com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
    {
    }
    @Override public void setConnectStatus(int connectStatus) throws android.os.RemoteException
    {
    }
    @Override public void showToastMessage(int errorCode, java.lang.String errorMessage) throws android.os.RemoteException
    {
    }
    @Override public void synTokenUserinfo(com.student.ischool.model.login.TokenInfo tokenInfo, com.student.ischool.model.login.UserInfo userInfo) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // No binder stands behind the default object, so null is returned.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.student.ischool.socket.IChatService
  {
    /**
     * Written as the first item of every call and checked by enforceInterface, so a parcel meant
     * for another interface is rejected.
     */
    private static final java.lang.String DESCRIPTOR = "com.student.ischool.socket.IChatService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR, which lets queryLocalInterface in the same process
      // return it.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.student.ischool.socket.IChatService interface,
     * generating a proxy if needed.
     */
    public static com.student.ischool.socket.IChatService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the service's own process the binder is the Stub itself, so the caller gets the object
      // and calls run directly with no parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.student.ischool.socket.IChatService))) {
        return ((com.student.ischool.socket.IChatService)iin);
      }
      // Any other binder, such as one from another process, is wrapped in a Proxy that parcels
      // each call.
      return new com.student.ischool.socket.IChatService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Every case below checks the token, reads the arguments in the order the matching Proxy
      // method wrote them, calls the implementation, and writes a success reply.
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Answers the framework's query for the interface name without running any method.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_start:
        {
          data.enforceInterface(descriptor);
          this.start();
          // writeNoException puts in the success marker that readException in the Proxy checks.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_restart:
        {
          data.enforceInterface(descriptor);
          this.restart();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_close:
        {
          data.enforceInterface(descriptor);
          this.close();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_inroom:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // The room id arrives as a string; null comes through as null.
          _arg0 = data.readString();
          com.student.ischool.socket.IMessageSendListener _arg1;
          // The listener comes back as a binder; asInterface turns it into a usable
          // IMessageSendListener, or into null when none was sent.
          _arg1 = com.student.ischool.socket.IMessageSendListener.Stub.asInterface(data.readStrongBinder());
          this.inroom(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_outroom:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.outroom(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_lectorSpeak:
        {
          data.enforceInterface(descriptor);
          com.student.ischool.socket.model.WeiKeMessage _arg0;
          // A leading int tells whether a message follows: 0 gives null, and any other value reads
          // the WeiKeMessage through its CREATOR.
          if ((0!=data.readInt())) {
            _arg0 = com.student.ischool.socket.model.WeiKeMessage.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          com.student.ischool.socket.IMessageSendListener _arg1;
          _arg1 = com.student.ischool.socket.IMessageSendListener.Stub.asInterface(data.readStrongBinder());
          this.lectorSpeak(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_listenerSpeak:
        {
          data.enforceInterface(descriptor);
          com.student.ischool.socket.model.WeiKeMessage _arg0;
          // Uses the same presence flag as lectorSpeak, followed by the listener binder.
          if ((0!=data.readInt())) {
            _arg0 = com.student.ischool.socket.model.WeiKeMessage.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          com.student.ischool.socket.IMessageSendListener _arg1;
          _arg1 = com.student.ischool.socket.IMessageSendListener.Stub.asInterface(data.readStrongBinder());
          this.listenerSpeak(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_revokeLecture:
        {
          data.enforceInterface(descriptor);
          com.student.ischool.socket.model.WeiKeMessage _arg0;
          // Uses the same message and listener layout as the speak calls.
          if ((0!=data.readInt())) {
            _arg0 = com.student.ischool.socket.model.WeiKeMessage.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          com.student.ischool.socket.IMessageSendListener _arg1;
          _arg1 = com.student.ischool.socket.IMessageSendListener.Stub.asInterface(data.readStrongBinder());
          this.revokeLecture(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_removeListener:
        {
          data.enforceInterface(descriptor);
          com.student.ischool.socket.IMessageSendListener _arg0;
          _arg0 = com.student.ischool.socket.IMessageSendListener.Stub.asInterface(data.readStrongBinder());
          this.removeListener(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setConnectStatus:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.setConnectStatus(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_showToastMessage:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // Error code first, then message, matching showToastMessage in the Proxy.
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.showToastMessage(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_synTokenUserinfo:
        {
          data.enforceInterface(descriptor);
          com.student.ischool.model.login.TokenInfo _arg0;
          // Two presence flags, one before each object: token info is read first, then user info,
          // and either can be null.
          if ((0!=data.readInt())) {
            _arg0 = com.student.ischool.model.login.TokenInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          com.student.ischool.model.login.UserInfo _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.student.ischool.model.login.UserInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.synTokenUserinfo(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes go to the base Binder handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client side: holds the remote binder and turns each method into one transact call with its
     * own code.
     */
    private static class Proxy implements com.student.ischool.socket.IChatService
    {
      /**
       * Binder of the service; every call goes through its transact.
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
      @Override public void start() throws android.os.RemoteException
      {
        // Parcels come from the system pool and go back in the finally block, whether the call
        // succeeds or throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // The token must come first, because onTransact checks it before reading any argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          // transact returns false when the other side does not handle the code. Only then, and
          // only when a default implementation is set, does the call run locally on that
          // implementation.
          boolean _status = mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().start();
            return;
          }
          // Rethrows an exception the service wrote into the reply; on success it reads the marker
          // and returns.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void restart() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // Calls without arguments write only the token.
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_restart, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().restart();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void close() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().close();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void inroom(java.lang.String roomId, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(roomId);
          // The listener goes across as its binder so the service can call back into this process;
          // a null listener sends a null binder.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_inroom, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().inroom(roomId, listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void outroom(java.lang.String roomId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the room id is sent for outroom.
          _data.writeString(roomId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_outroom, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().outroom(roomId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void lectorSpeak(com.student.ischool.socket.model.WeiKeMessage message, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes 1 and then the message's fields, or just 0 for null, matching the flag that
          // onTransact reads.
          if ((message!=null)) {
            _data.writeInt(1);
            message.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // The listener binder follows the message, in the order the Stub reads them.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_lectorSpeak, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().lectorSpeak(message, listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void listenerSpeak(com.student.ischool.socket.model.WeiKeMessage message, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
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
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_listenerSpeak, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().listenerSpeak(message, listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void revokeLecture(com.student.ischool.socket.model.WeiKeMessage message, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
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
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_revokeLecture, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().revokeLecture(message, listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void removeListener(com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the binder is written; the Stub turns it back into a listener on its side.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_removeListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().removeListener(listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setConnectStatus(int connectStatus) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The status is sent as a bare int, unchanged.
          _data.writeInt(connectStatus);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setConnectStatus, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setConnectStatus(connectStatus);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void showToastMessage(int errorCode, java.lang.String errorMessage) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Code and text travel as an int followed by a string.
          _data.writeInt(errorCode);
          _data.writeString(errorMessage);
          boolean _status = mRemote.transact(Stub.TRANSACTION_showToastMessage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().showToastMessage(errorCode, errorMessage);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void synTokenUserinfo(com.student.ischool.model.login.TokenInfo tokenInfo, com.student.ischool.model.login.UserInfo userInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Each object gets its own presence flag, so either one may be null without shifting the
          // one after it.
          if ((tokenInfo!=null)) {
            _data.writeInt(1);
            tokenInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          if ((userInfo!=null)) {
            _data.writeInt(1);
            userInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_synTokenUserinfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().synTokenUserinfo(tokenInfo, userInfo);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Shared by all proxies and set once through Stub.setDefaultImpl.
       */
      public static com.student.ischool.socket.IChatService sDefaultImpl;
    }
    /**
     * Codes count up from FIRST_CALL_TRANSACTION in method order. Proxy and Stub both use these
     * constants, so a peer built with other numbers would run the wrong method.
     */
    static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_restart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_close = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_inroom = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_outroom = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_lectorSpeak = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_listenerSpeak = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_revokeLecture = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_removeListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_setConnectStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_showToastMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_synTokenUserinfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    public static boolean setDefaultImpl(com.student.ischool.socket.IChatService impl) {
      // Only the first non-null implementation is taken; later calls return false and leave it
      // unchanged.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.student.ischool.socket.IChatService getDefaultImpl() {
      // Null until setDefaultImpl succeeds, so the proxies skip the fallback until then.
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void start() throws android.os.RemoteException;
  public void restart() throws android.os.RemoteException;
  public void close() throws android.os.RemoteException;
  /**
   * The listener is passed as a binder, so a caller in another process can receive callbacks on
   * it.
   */
  public void inroom(java.lang.String roomId, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException;
  public void outroom(java.lang.String roomId) throws android.os.RemoteException;
  public void lectorSpeak(com.student.ischool.socket.model.WeiKeMessage message, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException;
  public void listenerSpeak(com.student.ischool.socket.model.WeiKeMessage message, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException;
  public void revokeLecture(com.student.ischool.socket.model.WeiKeMessage message, com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException;
  /**
   * Takes the same kind of listener object that is passed to inroom and to the speak calls.
   */
  public void removeListener(com.student.ischool.socket.IMessageSendListener listener) throws android.os.RemoteException;
  public void setConnectStatus(int connectStatus) throws android.os.RemoteException;
  public void showToastMessage(int errorCode, java.lang.String errorMessage) throws android.os.RemoteException;
  /**
   * Either argument may be null; the Proxy marks each one with a presence flag.
   */
  public void synTokenUserinfo(com.student.ischool.model.login.TokenInfo tokenInfo, com.student.ischool.model.login.UserInfo userInfo) throws android.os.RemoteException;
}
