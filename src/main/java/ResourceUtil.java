/*
 * Static helpers for assets and small saved data. Images come from the /Image/ folder of the jar,
 * any other resource can be read whole into bytes, strings are split on one character, and each
 * RecordStore holds a single record with id 1. Failures are swallowed, and the loaders return null
 * instead of throwing.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ResourceUtil {

    /**
     * Returns null when the image cannot be read, so callers must check.
     */
    public static Image loadImage(String fileName) {
        Image image = null;
        try {
            image = Image.createImage("/Image/" + fileName);
        } catch (IOException e) {
        }
        return image;
    }
    
    public static String[] splitString(String source, char divider) {      
        String[] pieces = null;
        
        int count = 0;
        int previousIndex = -1;

        // First pass only counts pieces so the array can be sized. The search starts at
        // previousIndex + 1, so previousIndex starts at -1 to count a divider at index 0 too.
        do {
            count++;
            // A divider in the last place adds no empty piece after it.
            if ( (previousIndex = source.indexOf(divider, previousIndex + 1)) == source.length() - 1 )
                count--;
        } while(previousIndex != -1);

        // E.g. "a,b," with ',' counts 2 and gives "a" and "b"; "a,,b" counts 3 with an empty
        // middle piece.
        pieces = new String[count];
        
        int begin = 0;
        int end = 0;
        int pieceIndex = 0;

        while(pieceIndex < pieces.length) {
            end = source.indexOf(divider, begin);

            // The last piece runs to the end of the string.
            if (end == -1)
                end = source.length();
            
            // end++ steps past the divider so the next piece starts right after it.
            pieces[pieceIndex++] = source.substring(begin, end++);
            begin = end;
        }

        return pieces;
    }

    public static byte[] readResource(String fileName) {

        try {
            // String's class resolves the absolute path; a missing resource gives a null stream,
            // the read then throws, and the method returns null.
            InputStream is = "".getClass().getResourceAsStream("/" + fileName);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            int ch = 0;
            // Copies one byte at a time into the growing buffer.
            while( (ch = is.read()) != -1 )
                baos.write(ch);
            
            is.close();
            byte data[] = baos.toByteArray();

            baos.close();
            baos = null;
            
            return data;
        } catch (Exception e) {
        }
        
        return null;
    }
    
    
    public static synchronized void saveRecord(String recordStoreName, byte[] data, int offset, int numBytes) {
        RecordStore recordStore = null;
        try {
            
            boolean isRecordNotExist = true;
            
            // Searches the existing stores by name to choose between adding the first record and
            // overwriting record 1.
            String name[] = RecordStore.listRecordStores();

            if(name != null) {
                for(int i = 0; i < name.length; i++) {
                    if(name[i].compareTo(recordStoreName) == 0) {
                        isRecordNotExist = false;
                        break;
                    }
                }
            }
            
            if( isRecordNotExist == true ) {
                recordStore = RecordStore.openRecordStore(recordStoreName, true);
                // In a new store the first record added gets id 1, which loadRecord and the
                // overwrite branch rely on.
                recordStore.addRecord(data, offset, numBytes);
                recordStore.closeRecordStore();
                recordStore = null;
            } else {
                recordStore = RecordStore.openRecordStore(recordStoreName, false);
                recordStore.setRecord(1, data, offset, numBytes);
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch(Exception e) {
            // A store that failed to take the record is closed all the same.
            try {
                if (recordStore != null)
                    recordStore.closeRecordStore();
            } catch(Exception e2) {
            }
        }
    }
    
    public static synchronized byte[] loadRecord(String recordStoreName) {
        byte[] recordData = null;
        
        try {
            RecordStore recordStore = null;
            recordStore = RecordStore.openRecordStore(recordStoreName, false);
            // Gives null if the store is missing or record 1 cannot be read.
            recordData = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            recordStore = null;
            
            System.gc();
        } catch(Exception e) {
        }
        
        return recordData;
    }
    
    public static synchronized void deleteRecord(String recordStoreName) {
        try {
            // Errors, such as a store that does not exist, are ignored.
            RecordStore.deleteRecordStore(recordStoreName);
        } catch(Exception e) {
        }
    }

}
