/*
 * Holds one decoded device frame, a command byte plus its content, and extracts such frames from a
 * raw buffer. fetchFrames accepts a frame at an offset only when it starts with 0x55 0x55, has a
 * length n above zero, ends with 0xAA 0xAA at offsets 5 + n and 6 + n, and has a checksum byte
 * equal to the XOR of the command, n and the content.
 */
package com.melbebex.www.jcprintersdk.printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IxlebexFrame
{
    public byte commandWord;
    public byte[] content = new byte[]{};

    public IxlebexFrame(byte commandWord, byte[] content)
    {
        this.commandWord = commandWord;
        this.content = content;
    }

    public static IxlebexFrame[] fetchFrames(byte[] data)
    {
        if (data == null)
        {
            return new IxlebexFrame[]{};
        }

        List<IxlebexFrame> frames = new ArrayList<>();

        try
        {
            // Eight bytes is the smallest frame, with n = 1. Every offset is tried, and after a
            // match the scan moves on to the next byte.
            for (int i = 0; i <= data.length - 8; i++)
            {
                if (data[i] != 0x55 || data[i + 1] != 0x55)
                {
                    continue;
                }

                int n = data[i + 3] & 0xff;

                // An empty frame (n = 0) is skipped.
                if (n <= 0)
                {
                    continue;
                }

                // A frame with n = 3 starting at index 0 needs a buffer of at least 10 bytes.
                if (i + 6 + n >= data.length
                        || data[i + 5 + n] != (byte) 0xaa
                        || data[i + 6 + n] != (byte) 0xaa)
                {
                    continue;
                }
                byte c = data[i + 2];

                byte x = c;
                x = (byte) (n ^ x);
                for (int j = 0; j < n; j++)
                {
                    x = (byte) (x ^ data[i + 4 + j]);
                }

                if (x != data[i + 4 + n])
                {
                    continue;
                }

                frames.add(new IxlebexFrame(c, Arrays.copyOfRange(data, i + 4, i + 4 + n)));
            }

            return frames.toArray(new IxlebexFrame[]{});
        }
        catch (Exception exception)
        {
            // Any exception discards every frame found so far.
            return new IxlebexFrame[]{};
        }
    }


}
