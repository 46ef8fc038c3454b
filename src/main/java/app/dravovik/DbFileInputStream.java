/*
 * Streams a byte range of a database file (dataLength bytes starting at file offset dataStart), or
 * of a server-side result column when the session is a network connection. Every read goes through
 * read(), which serves bytes from buffer while readPos lies in the window readyStart..readyEnd.
 * Otherwise it refills the buffer with up to 262144 bytes, either from a lazily opened
 * RandomAccessFile or from a socket request. At the start the window is tempBytes, covering
 * positions 0 up to its length minus 1, so data already in memory is served without opening the
 * file. close restores that state, so the stream can be read again from the beginning.
 */
package app.dravovik;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.HashMap;

import midavia.common.ValueUtil;
import midavia.dto.DbfInStrmDTO;

public class DbFileInputStream extends InputStream {

    /**
     * Holds the bytes for stream positions readyStart..readyEnd; index 0 corresponds to position
     * readyStart.
     */
    private byte[] buffer;
    private int bufferSize;
    /**
     * Next stream position, counted from dataStart; dataLength + 1 marks that end of stream has
     * already been reported once.
     */
    private int readPos;
    private int readyStart;
    private int readyEnd;
    private RandomAccessFile raf;
    private String fileName;
    private long dataStart;
    private int dataLength;
    private ConnectionInfo session;
    private Long resultSetId;
    private Integer rowOrder;
    private Integer columnOrder;
    /**
     * The initial window, restored on every reset; a refill never writes into it, because read
     * allocates a new array whenever buffer is tempBytes.
     */
    private byte[] tempBytes;

    private DbFileInputStream(String fileName, long dataStart, int dataLength, byte[] tempBytes) {
        this.fileName = fileName;
        this.dataStart = dataStart;
        this.dataLength = dataLength;

        this.session = null;
        this.resultSetId = null;
        this.rowOrder = null;
        this.columnOrder = null;
        this.tempBytes = tempBytes;

        resetBuffer(tempBytes);
    } // Constructor

    public DbFileInputStream(DbfInStrmDTO dbInDto) {
        this(dbInDto.getFileFullName(), dbInDto.getDataStartPos(), dbInDto.getDataLength(), dbInDto.getTempBytes());
    } // Constructor

    /**
     * tempBytes is taken to hold the first bytes of the range and serves positions 0..length-1. An
     * empty array gives readyEnd -1, so the first read refills. raf is dropped without being
     * closed, which is why closeFile closes it first.
     */
    private void resetBuffer(byte[] buffer) {
        raf = null;
        readPos = 0;
        readyStart = 0;
        this.buffer = buffer;
        bufferSize = ValueUtil.lengthOf(buffer);
        readyEnd = bufferSize - 1;
    } // resetBuffer

    /**
     * Closing an open file also moves readPos to dataLength; with bufferReset set, the reset then
     * rewinds readPos to 0.
     */
    private boolean closeFile(boolean bufferReset) throws IOException {
        boolean isClosed = raf != null;

        if (isClosed) {
            raf.close();
            readPos = dataLength;
        }
        if (bufferReset) resetBuffer(tempBytes);
        if (isClosed && ValueUtil.isBasicTestMode()) {
            ValueUtil.printLine("DbFileInputStream:" + fileName + " named file closed."
                + ValueUtil.LINE_SEPARATOR + ValueUtil.repeatChar(30, '-'));
        } // if

        raf = null;
        return true;
    } // closeFile

    /**
     * Unlike resetBuffer, this leaves readPos and the window untouched; read sets the window right
     * after calling it.
     */
    private void setBuffer(byte[] buffer) {
        this.buffer = buffer;
        bufferSize = ValueUtil.lengthOf(buffer);
    } // setBuffer

    public void setSession(ConnectionInfo session) {
        this.session = session;
    } // setSession

    public void setColumnOrder(Integer columnOrder) {
        this.columnOrder = columnOrder;
    } // setColumnOrder

    public void setResultSetId(Long resultSetId) {
        this.resultSetId = resultSetId;
    } // setResultSetId

    public byte[] getBuffer() {
        return buffer;
    } // getBuffer

    /** InputStream의 byte정보를 한번에 byte 배열로 가져옴
     * remainSize보다 크면 IOException
     **/
    public byte[] getBytes(int remainSize) throws SQLException, IOException {
        // A buffer exactly dataLength long is returned directly. In network mode the server sends
        // the column's bytes. Otherwise the stream is rewound and read in 262144-byte chunks,
        // failing once the total exceeds remainSize: with remainSize 100000 and 300000 bytes of
        // data, the first chunk already gives 262144 and the call throws.
        if (isWholeDataBuffered()) return buffer;

        if (session != null && session.isNetworkConnection()) {
            HashMap sendData = ValueUtil.buildRequest("resultSet.getBytes");
            sendData.put("conServerId", session.getConServerId());
            sendData.put("resultSetServerId", resultSetId);
            sendData.put("rowOrder", rowOrder);
            sendData.put("columnOrder", columnOrder);
            Object recvData = ValueUtil.sendSocketRequest(session.getServerHost(), session.getServerPort(), sendData);

            // The server reports a failure by returning the SQLException itself as the response
            // object.
            if (recvData instanceof SQLException) throw (SQLException)recvData;
            return (byte[])recvData;
        } // if

        close(); // 처음부터 다시 읽도록 파일과 버퍼를 초기화한다.

        ByteArrayOutputStream baos = null;
        int totalSize = 0;
        Object recvData = null;

        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[262144];
            int readSize = -1;
            while(true) {
                readSize = read(buffer);
                if (readSize == -1) break;

                baos.write(buffer, 0, readSize);
                totalSize = baos.size();
                if (totalSize > remainSize) throw new IOException(
                    "Binary data is too big(More than " + remainSize + " bytes)! Use <getBinaryStream(colOrder)> and iterate InputStream to fetch data!"
                );
            } // while
            recvData = baos.toByteArray();
        } catch (OutOfMemoryError err) {
            String oomMsg = ValueUtil.getResource("OutOfMemoryError") + "(CheckingLimitInputStreamAsBytes):"
                + ValueUtil.nullToEmpty(err.getMessage()) + ", MemoryCrashSize:"
                + ValueUtil.roundTwo(totalSize / 1.048576E06) + "MBytes";
            throw new SQLException(oomMsg);
        } finally {
            if (baos != null) baos.close();
            // Closing in finally leaves the stream rewound, whether the read succeeded or failed.
            close();
           }

        return (byte[])recvData;
    } // getBytes

    @Override
    public int available() throws IOException {
        // Remaining bytes from readPos; network reads also send this value to the server as
        // clientAvailable.
        return dataLength - readPos;
    } // available

    public int getDataLength() {
        return dataLength;
    } // getDataLength

    public void setRowOrder(Integer rowOrder) {
        this.rowOrder = rowOrder;
    } // setRowOrder

    /**
     * Rewinds to the start once every byte has been consumed, and reports whether it did. An
     * IOException on close is swallowed, and the buffer is reset anyway.
     */
    public boolean refillIfExhausted(int sendPartSize) {
        boolean rewound = false;
        
        if (readPos >= dataLength) {
            try {
                closeFile(true);
            } catch (IOException e) {
                resetBuffer(tempBytes);
            } // try
            rewound = true;
        } // if
        return rewound;
    } // refillIfExhausted

    public byte[] getBufferView() { // 읽혀진 파일 데이터(buffer)의 뷰를 받을 경우 사용
        return buffer;
    } // getBufferView

    @Override
    public void close() throws IOException {
        closeFile(true);
    } // close

    public int getBufferSize() { // 파일 default buffer사이즈
        return bufferSize;
    } // getBufferSize

    /**
     * When true, getBytes can return buffer without any reading.
     */
    public boolean isWholeDataBuffered() {
        return bufferSize == dataLength;
    } // isWholeDataBuffered

    /**
     * Tries the name converted by ValueUtil.encodeDbFileName first and falls back to the plain
     * name. Throws FileNotFoundException when fileName is null or RandomAccessFile cannot open the
     * file.
     */
    public boolean openFile() throws FileNotFoundException {
        raf = null;
        File tmpFile = null;

        if (fileName == null) throw new FileNotFoundException("DbFileInputStream fileName is unknown!");
        tmpFile = new File(ValueUtil.encodeDbFileName(fileName));
        if (!tmpFile.exists()) tmpFile = new File(fileName);
        raf = new RandomAccessFile(tmpFile, "r");

        if (ValueUtil.isBasicTestMode()) {
            ValueUtil.printLine(ValueUtil.LINE_SEPARATOR + "DbFileInputStream:" + fileName + " named file opened."
                + " DataStartPos:" + dataStart + ", dataLength:" + dataLength
                + ValueUtil.LINE_SEPARATOR + ValueUtil.repeatChar(30, '-'));
        } // if

        return true;
   } // openFile

    @Override
    public int read() throws IOException {
        // At end of range, the first call returns -1 and moves readPos past dataLength. A later
        // call finds readPos greater than dataLength, rewinds through resetBuffer and still
        // returns -1, so the call after that starts over from position 0.
        if (readPos >= dataLength) {
            closeFile(false);

            if (readPos == dataLength) {
                readPos++; // 더이상 읽을 데이터가 없음을 나타냄
            } else {
                resetBuffer(tempBytes);
            } // if

            return -1;
        } // if

        int readSize = -1;
        if (readPos <= readyEnd && readPos >= readyStart) {
            // Bytes are widened to 0..255 so that a stored -1 is returned as 255 and is not
            // mistaken for end of stream.
            int readValue = ((buffer[readPos - readyStart] < 0) ? buffer[readPos - readyStart] + 256 : buffer[readPos - readyStart]);
            readPos++;

            return readValue;
        } // if

        // 버퍼에 데이터를 새롭게 read하는 조건 ->
        // readyStart에 값이 있고, readPos가 readyStart와 End사이 아님. or readyStart 값 자체가 없음
        int remainSize = dataLength - readPos;
        int defaultSize = 262144;

        // The server chooses the next chunk of the column from the client's remaining count; its
        // reply map carries the byte count and the byte array.
        if (session != null && session.isNetworkConnection()) {
            HashMap sendData = ValueUtil.buildRequest("resultSet.getInputStreamBytes");
            sendData.put("conServerId", session.getConServerId());
            sendData.put("resultSetServerId", resultSetId);
            sendData.put("rowOrder", rowOrder);
            sendData.put("columnOrder", columnOrder);
            sendData.put("clientAvailable", available());
            sendData.put("clientTempSize", 262144);

            Object recvData;
            try {
                recvData = ValueUtil.sendSocketRequest(session.getServerHost(), session.getServerPort(), sendData);
                if (recvData instanceof SQLException) throw (SQLException)recvData;
            } catch (SQLException e) {
                throw new IOException(ValueUtil.describeException(e));
            } // try

            HashMap recvMap = (HashMap)recvData;
            readSize = ValueUtil.toInt(recvMap.get("resultBytesRead"));
            setBuffer((byte[])recvMap.get("resultBytes"));
        } else {
            if (raf == null) {
                if (!openFile()) return -1;
            } // if

            // Absolute seek on each refill: with dataStart 1000 and readPos 262144, the file is
            // positioned at 263144.
            raf.seek(dataStart + readPos);
            // The last chunk is trimmed to what remains, so 300000 bytes are read as 262144 and
            // then 37856.
            if (remainSize <= defaultSize) defaultSize = remainSize;

            // A new array is allocated only when the current one is too small or is tempBytes, so
            // an earlier chunk array is reused.
            if (defaultSize > bufferSize || buffer == tempBytes) setBuffer(new byte[defaultSize]);
            readSize = raf.read(buffer, 0, defaultSize);
        } // if

        if (readSize <= 0) { // 버퍼에 데이터를 읽어지지 않은 경우
            // Nothing was read (end of file or an empty reply), so the range ends early and the
            // recursive call returns -1.
            readPos = dataLength;
        } else {
            // The new window starts at readPos, so the recursive call serves buffer[0].
            readyStart = readPos;
            readyEnd = readyStart + readSize - 1;
        } // if

        if (ValueUtil.isTraceMode()) ValueUtil.printLine(
            "DbFileInputStream, bytesRead:" + readSize + ", readPos:" + readPos
            + ", readyDataStartPos:" + readyStart + ", readyDataEndPos:" + readyEnd
        );
        // 버퍼에 read된 데이터를 처리하기 위해 다시 루프로 돌림          
        return read(); // 재귀호출
    } // read

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Copies byte by byte through read(). An IOException after some bytes have been read ends
        // the call with the partial count. -1 is returned only when end of stream comes before any
        // byte, and len 0 returns 0.
        if (b == null) throw new NullPointerException();

        int bLength = b.length;
        if (off < 0 || len < 0 || off > bLength || off + len > bLength) {
            throw new IndexOutOfBoundsException();
        } // if

        int readSize = 0;
        int readValue = 0;

        while (readSize < len) {
            try {
                readValue = read();
            } catch (IOException e) {
                if (readSize == 0) throw e;
                break;
            } // try

            if (readValue == -1) {
                if (readSize == 0) readSize = -1;
                break;
            } // if

            b[off + readSize++] = (byte)readValue;
        } // while

        return readSize;
    } // read

    @Override
    public String toString() {
        return "SDbInStream:" + dataLength + " bytes";
    } // toString

} // DbFileInputStream
