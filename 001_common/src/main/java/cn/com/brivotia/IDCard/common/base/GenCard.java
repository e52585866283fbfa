/*
 * Models a grid card. The constructor validates the password string and cuts it into rows × cols
 * cells of equal length, which are stored in data. toNewString lays those cells out under the
 * comma-separated rowtitle and coltitle. toStringbak numbers the rows and labels the columns
 * through CharacterUtil. toString gives a one-line summary. Persisting is delegated to a
 * replaceable CardStrategy, which receives the serial, the whole password and the dimensions
 * rather than the split grid.
 */
package cn.com.brivotia.IDCard.common.base;

import cn.com.brivotia.IDCard.common.base.old.CardStrategy;
import cn.com.brivotia.IDCard.common.base.old.EncryptCard;
import cn.com.brivotia.IDCard.common.exceptions.IllegalCardDataException;
import cn.com.brivotia.IDCard.common.resource.IDCardDefine;
import cn.com.brivotia.IDCard.common.util.CharacterUtil;
import cn.com.brivotia.IDCard.common.util.StringUtil;

import java.math.BigInteger;

public class GenCard {
    private BigInteger cardsn = null;
    private String password = null;
    private int rows = 0;
    private int cols = 0;
    private String rowtitle = null;
    private String coltitle = null;
    /**
     * Filled only in the constructor; setPassword, setRows and setCols do not rebuild it.
     */
    private String[][] data = null;
    private static final String SEPERATOR = ",";
    /**
     * Defaults to EncryptCard; setCardStrategy changes what dumpData2DB produces.
     */
    private CardStrategy cardStrategy = new EncryptCard();

    public GenCard(BigInteger cardsn, String password, int rows, int cols,
                   String _rowtitle, String _coltitle) {
        this.cardsn = cardsn;
        this.password = password;
        this.rows = rows;
        this.cols = cols;
        this.rowtitle = _rowtitle;
        this.coltitle = _coltitle;
        // Runs after all fields are assigned, since splitting reads password, rows and cols;
        // invalid input throws IllegalCardDataException before the object exists.
        data = splitString();
    }

    public BigInteger getCardsn() {
        return cardsn;
    }

    public void setCardsn(BigInteger cardsn) {
        this.cardsn = cardsn;
    }

    public CardStrategy getCardStrategy() {
        return cardStrategy;
    }

    public void setCardStrategy(CardStrategy cardStrategy) {
        this.cardStrategy = cardStrategy;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    private String[][] splitString() {
        if (password == null || password.length() == 0) {
            throw new IllegalCardDataException("password is null");
        }
        if (rows < 1) {
            throw new IllegalCardDataException("row's number less than 1");
        }
        if (cols < 1) {
            throw new IllegalCardDataException("col's number lesss than 1");
        }
        // The password must divide evenly into cells: length 12 with 2 rows and 3 columns passes,
        // while length 13 is rejected.
        if (password.length() % (rows * cols) != 0) {
            throw new IllegalCardDataException(
                    "passord's length isn't match with row and row");
        }
        // Every cell gets the same width; for length 12 in a 2×3 grid, size is 2.
        int size = password.length() / (rows * cols);
        int pos = 0;
        String[][] data = new String[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Cells are filled row by row: with size 2, row 0 takes characters 0-2, 2-4 and
                // 4-6, and row 1 takes 6-8, 8-10 and 10-12.
                data[i][j] = password.substring(pos, pos + size);
                pos += size;
            }
        }
        return data;
    }

    public String toStringbak() {
        StringBuffer sb = new StringBuffer();
        int elementSize = 1;
        if (data[0] != null && data[0][0] != null) {
            // Every cell has the same length, so the first cell's length serves as the column
            // width for the whole grid.
            elementSize = data[0][0].length();
        }
        if (cardsn != null) {
            sb.append(cardsn.toString());
            sb.append(IDCardDefine.LINESEPARATOR);
        }
        // Two spaces line the header up over the two-character row numbers printed below.
        sb.append("  ");
        for (int i = 0; i < cols; i++) {
            String title = CharacterUtil.getStringfromIndex(i + 1);
            // Right-aligns each title within elementSize + 1 characters, matching the " " + cell
            // width: a 2-character cell and a 1-character title give 2 spaces.
            int spaceNumber = elementSize + 1 - title.length();
            if (spaceNumber < 0) {
                spaceNumber = 0;
            }
            // SPACEBYNUMBER holds 0 to 6 spaces, so the padding computed above must not exceed 6.
            sb.append(SPACEBYNUMBER[spaceNumber] + title);
        }
        sb.append(IDCardDefine.LINESEPARATOR);

        for (int i = 0; i < rows; i++) {
            // Pads single-digit row numbers with a leading space so that rows 1-9 and 10 onward
            // take the same width.
            if (i + 1 < 10) {
                sb.append(" " + (i + 1));
            } else {
                sb.append(i + 1);
            }
            for (int j = 0; j < cols; j++) {
                sb.append(" " + data[i][j]);
            }
            sb.append(IDCardDefine.LINESEPARATOR);
        }
        return sb.toString();

    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Unlike the view methods, this requires cardsn to be non-null; a null rowtitle or
        // coltitle prints as "null".
        sb.append(cardsn.toString());
        sb.append(" " + rows);
        sb.append(" " + cols);
        sb.append(" " + rowtitle);
        sb.append(" " + coltitle);
        sb.append(" " + password);

        return sb.toString();

    }

    /**
     * 输出带行、列标题的卡片视图
     * @return String
     */
    public String toNewString() {
        int elementSize = 1;
        // rowtitle and coltitle must each split into at least rows and cols entries respectively,
        // or indexing rt and ct below fails.
        String[] rt = StringUtil.split(rowtitle, SEPERATOR);
        String[] ct = StringUtil.split(coltitle, SEPERATOR);
        StringBuffer sb = new StringBuffer();
        if (data[0] != null && data[0][0] != null) {
            elementSize = data[0][0].length();
        }
        if (cardsn != null) {
            sb.append(cardsn.toString());
            sb.append(IDCardDefine.LINESEPARATOR);
        }
        // Only one leading space here, so row titles are assumed to be one character wide for the
        // header to align.
        sb.append(" ");
        for (int i = 0; i < cols; i++) {
            String title = ct[i];
            int spaceNumber = elementSize + 1 - title.length();
            if (spaceNumber < 0) {
                spaceNumber = 0;
            }
            sb.append(SPACEBYNUMBER[spaceNumber] + title);
        }
        sb.append(IDCardDefine.LINESEPARATOR);

        for (int i = 0; i < rows; i++) {
            // The row title is written without padding, directly before the space-separated cells.
            sb.append(rt[i]);
            for (int j = 0; j < cols; j++) {
                sb.append(" " + data[i][j]);
            }
            sb.append(IDCardDefine.LINESEPARATOR);
        }
        return sb.toString();

    }

    /**
     * 由卡片策略根据cardsn,password,row,col生成保存到数据库的数据
     *
     * @return String
     */
    public String dumpData2DB() {
        // Passes the unsplit password; the grid in data is not used for storage.
        return cardStrategy.dumpData2DB(cardsn, password, rows, cols);
    }

    public String[][] getData() {
        return data;
    }

    /**
     * Entry n is a string of n spaces, used for padding column titles.
     */
    private static String[] SPACEBYNUMBER = {"", " ", "  ", "   ", "    ",
                                             "     ", "      "};

    public String getColtitle() {
        return coltitle;
    }

    public void setColtitle(String coltitle) {
        this.coltitle = coltitle;
    }

    public String getRowtitle() {
        return rowtitle;
    }

    public void setRowtitle(String rowtitle) {
        this.rowtitle = rowtitle;
    }
}
