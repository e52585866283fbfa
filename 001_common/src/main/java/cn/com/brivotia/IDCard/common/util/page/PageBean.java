package cn.com.brivotia.IDCard.common.util.page;

/**
 * One page of a paged listing. The caller sets the page it wants; the storager reads it with the
 * page size, and writes back the page number clamped to the existing pages and the total page
 * count.
 */
public class PageBean {
	private int currentPageNo;
	/**
	 * Nothing sets it, so every listing uses pages of 10 rows. It must stay above zero: the
	 * storagers divide by it to count pages.
	 */
	private int pageSize = 10;
	private int totalPage;

	public int getCurrentPageNo() {
		return currentPageNo;
	}

	public void setCurrentPageNo(int currentPageNo) {
		this.currentPageNo = currentPageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

}
