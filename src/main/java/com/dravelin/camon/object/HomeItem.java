/*
 * One row of home content in one of two shapes: a board entry copied from either the app-main or
 * the notice model, or a group holding a nested list of HomeItem. The caller sets itemType in both
 * shapes, and the fields of whichever shape is unused keep their default values.
 */
package com.dravelin.camon.object;

import com.dravelin.camon.network.model.BoardAppMainModel;
import com.dravelin.camon.network.model.BoardNoticeModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeItem implements Serializable
{
    /**
     * Serialization works because every field is a String, an int or an ArrayList of HomeItem; the
     * model objects are only read during construction and not kept.
     */
    private String itemType;
    private int boardNo;
    private String subject;
    private int subjectFont;
    private String contents;
    private int contentFont;
    private String imagePath;
    private String filePath;

    private ArrayList<HomeItem> appMainList;

    public HomeItem(String itemType, BoardAppMainModel.Board board)
    {
        this.itemType = itemType;
        this.boardNo = board.boardNo;
        this.subject = board.subject;
        this.subjectFont = board.subjectFont;
        this.contents = board.contents;
        // The model names this field contentsFont; both board constructors map it here.
        this.contentFont = board.contentsFont;
        this.imagePath = board.imagePath;
        this.filePath = board.filePath;
    }

    public HomeItem(String itemType, BoardNoticeModel.Board board)
    {
        this.itemType = itemType;
        this.boardNo = board.boardNo;
        this.subject = board.subject;
        this.subjectFont = board.subjectFont;
        this.contents = board.contents;
        this.contentFont = board.contentsFont;
        this.imagePath = board.imagePath;
        this.filePath = board.filePath;
    }

    public HomeItem(String itemType, ArrayList<HomeItem> appMainList)
    {
        this.itemType = itemType;
        // Board fields stay 0 or null in this shape, while the board constructors leave
        // appMainList null.
        this.appMainList = appMainList;
    }

    public String getItemType()
    {
        return itemType;
    }

    public int getBoardNo()
    {
        return boardNo;
    }

    public String getSubject()
    {
        return subject;
    }

    public int getSubjectFont()
    {
        return subjectFont;
    }

    public String getContents()
    {
        return contents;
    }

    public int getContentFont()
    {
        return contentFont;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public ArrayList<HomeItem> getAppMainList()
    {
        return appMainList;
    }
}
