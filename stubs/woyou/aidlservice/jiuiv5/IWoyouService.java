// Stand-in for the Sunmi printer service's interface (woyou.aidlservice.jiuiv5.IWoyouService), with
// only what the app's PrinterHelper calls. The service runs in this process: Stub is the binder.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    /** Paper width in millimetres (58 or 80). */
    int getPrinterPaper() throws RemoteException;

    /** 0 left, 1 centre, 2 right. */
    void setAlignment(int alignment) throws RemoteException;

    void printText(String text, float size, boolean bold, boolean underline) throws RemoteException;

    void printColumnsText(String[] texts, int[] widths, int[] aligns) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel) throws RemoteException;

    void lineWrap(int lines) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        public static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            return binder == null ? null : (IWoyouService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
