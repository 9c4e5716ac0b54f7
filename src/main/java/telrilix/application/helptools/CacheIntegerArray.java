/*
 * Stores ints in a random-access file named file.cache in the working directory. Indexes are byte
 * offsets passed straight to seek, so an int written at 0 covers bytes 0 to 3 and the next one
 * belongs at 4. The overloads without an index read or write at the current file pointer. I/O
 * errors are printed and not rethrown, so a failed read returns 0.
 */
package telrilix.application.helptools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CacheIntegerArray
{
    RandomAccessFile cacheArrayFile;
    private int Length;

    public int Length()
    {
        return Length;
    }

    /**
     * The length is in bytes: setLength cuts or extends the file to that size. If opening fails,
     * Length stays 0.
     */
    public CacheIntegerArray(int length)
    {
        try
        {
            cacheArrayFile = new RandomAccessFile("file.cache", "rw");
            cacheArrayFile.setLength(length);

            Length = length;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public void SetInteger(int atIndex, int value)
    {
        try
        {
            cacheArrayFile.seek(atIndex);
            cacheArrayFile.writeInt(value);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes four bytes, high byte first, right after the last read or write.
     */
    public void SetInteger(int value)
    {
        try
        {
            cacheArrayFile.writeInt(value);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public int GetInteger(int atIndex)
    {
        int readInt = 0;
        try
        {
            cacheArrayFile.seek(atIndex);
            readInt = cacheArrayFile.readInt();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return readInt;
    }

    public int GetInteger()
    {
        int readInt = 0;
        try
        {
            readInt = cacheArrayFile.readInt();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return readInt;
    }
}
