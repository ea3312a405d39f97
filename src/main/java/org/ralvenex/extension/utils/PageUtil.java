/*
 * Splits a list into consecutive pages of pageSize elements, with the last page holding the
 * remainder. The pages are subList views of the input, not copies.
 */
package org.ralvenex.extension.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

public class PageUtil {

	public static <E> List<List< E>> createPages(List<E> datas,int pageSize){
		
		if(Objects.isNull(datas)) {
			return Lists.newArrayList();
		}
		
		List<List<E>> res = Lists.newArrayList();
		//pageSize<1认为不分页，直接返回结果
		if(pageSize<1) {
			res.add(datas);
		}else {
			int total = datas.size();
			int mod = total % pageSize;
			// With 7 items and size 3, mod is 1 and there are 3 pages, covering [0,3), [3,6) and
			// [6,7). An empty list gives no pages.
			int pages = total/pageSize + ( mod > 0 ? 1 : 0);
			int start = 0;
			for (int page = 0; page < pages; page++) {
				List<E> subdatas = null;
				//最后一页
				if(page==(pages-1)) {
					subdatas = datas.subList(start, datas.size());
				}else {
					subdatas = datas.subList(start, start+pageSize);
				}
				res.add(subdatas);
				start +=pageSize;
			}
		}
		
		return res;
	}
	
	
}
