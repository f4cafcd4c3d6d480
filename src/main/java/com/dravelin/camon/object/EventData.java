/*
 * Copies the five fields of one popup-event board entry at construction; the fields are public, so
 * the getters are not the only way to read or change them.
 */
package com.dravelin.camon.object;

import com.dravelin.camon.network.model.BoardPopupEventModel;

public class EventData
{
    public int boardNo;
    public String subject;
    public String contents;
    public String imagePath;
    public String filePath;

    /**
     * A null data throws NullPointerException; the strings are shared with the model entry.
     */
    public EventData(BoardPopupEventModel.Board data)
    {
        this.boardNo = data.boardNo;
        this.subject = data.subject;
        this.contents = data.contents;
        this.imagePath = data.imagePath;
        this.filePath = data.filePath;
    }

    public int getBoardNo()
    {
        return boardNo;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getContents()
    {
        return contents;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public String getFilePath()
    {
        return filePath;
    }
}
