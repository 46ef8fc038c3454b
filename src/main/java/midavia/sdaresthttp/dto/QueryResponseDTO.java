/*
 * Carries a query result as column metadata plus rows, each row an Object array, together with
 * paging fields. The constructor sets only the two lists. The flags first, last and paged default
 * to false and the counts to 0 until their setters run.
 */
package midavia.sdaresthttp.dto;

import java.util.List;

public class QueryResponseDTO {
	
	private List<ColMetaDTO>	listColMeta;
	private List<Object[]>		listRowColDatas;
	/**
	 * These paging fields are independent setters; nothing here derives totalPages or
	 * numberOfElements from the others, so the code that fills them has to keep them consistent.
	 */
	private boolean first;
	private boolean last;
	private boolean paged;
	private int totalElements;
	private int totalPages;
	private int size;
	private int number;
	private int numberOfElements;
	
	public QueryResponseDTO(
		List<ColMetaDTO> listColMeta
		,
		List<Object[]> listRowColDatas
	) {
		this.listColMeta = listColMeta;
		this.listRowColDatas = listRowColDatas;
	}
	
	public List<ColMetaDTO> getListColMeta() {
		return listColMeta;
	}
	
	public List<Object[]> getListRowColDatas() {
		return listRowColDatas;
	}
	
	public int getNumber() {
		return number;
	}
	
	public int getNumberOfElements() {
		return numberOfElements;
	}
	
	public int getSize() {
		return size;
	}
	
	public int getTotalElements() {
		return totalElements;
	}
	
	public int getTotalPages() {
		return totalPages;
	}
	
	public boolean isFirst() {
		return first;
	}
	
	public boolean isLast() {
		return last;
	}
	
	public boolean isPaged() {
		return paged;
	}
	
	public void setFirst(boolean first) {
		this.first = first;
	}
	
	public void setLast(boolean last) {
		this.last = last;
	}
	
	public void setListColMeta(List<ColMetaDTO> listColMeta) {
		this.listColMeta = listColMeta;
	}

	public void setListRowColDatas(List<Object[]> listRowColDatas) {
		this.listRowColDatas = listRowColDatas;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public void setNumberOfElements(int numberOfElements) {
		this.numberOfElements = numberOfElements;
	}
	
	public void setPaged(boolean paged) {
		this.paged = paged;
	}
	public void setSize(int size) {
		this.size = size;
	}
	
	public void setTotalElements(int totalElements) {
		this.totalElements = totalElements;
	}
	
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	
	@Override
	public String toString() {
		
		// A null list prints as null here rather than 0, so countCol:null means no metadata list
		// was set while countCol:0 means an empty one.
		List<ColMetaDTO> listColMeta = this.listColMeta;
		Integer countCol = (
			(listColMeta == null)
				? null
				: listColMeta.size()
		);
		
		List<Object[]> listRowColDatas = this.listRowColDatas;
		Integer countRow = (
			(listRowColDatas == null)
				? null
				: listRowColDatas.size()
		);
		
		// size and number are labelled as pageSize and pageIndex; numberOfElements and the three
		// flags are not printed.
		return (
			QueryResponseDTO.class.getSimpleName()
			+ "; countCol:" + countCol
			+ ", countRow:" + countRow
			+ ", totalElements:" + totalElements
			+ ", totalPages:" + totalPages
			+ ", size(pageSize):" + size
			+ ", number(pageIndex):" + number
		);
	}
	
	//end of class
}
