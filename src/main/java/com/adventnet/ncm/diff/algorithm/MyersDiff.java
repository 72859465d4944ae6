package com.adventnet.ncm.diff.algorithm;

import com.adventnet.ncm.diff.changes.Change;
import com.adventnet.ncm.diff.changes.DeltaType;
import com.adventnet.ncm.diff.exception.DiffException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Myers' O((N+M)D) difference algorithm: finds a shortest edit script between two lists and
 * returns it as changes. A run of removed lines becomes DELETE, a run of added lines INSERT, and
 * removed lines directly followed by added lines one CHANGE.
 */
public class MyersDiff<T>
{
	public List<Change> diff(List<T> original, List<T> revised) throws DiffException
	{
		if(original == null || revised == null)
		{
			throw new DiffException("Both lists are needed");
		}
		int n = original.size();
		int m = revised.size();
		int max = n + m;
		int offset = max + 1;
		int[] v = new int[2 * max + 3];
		List<int[]> trace = new ArrayList<>();
		int found = -1;
		for(int d = 0; d <= max && found < 0; d++)
		{
			trace.add(v.clone());
			for(int k = -d; k <= d; k += 2)
			{
				int x;
				if(k == -d || (k != d && v[offset + k - 1] < v[offset + k + 1]))
				{
					x = v[offset + k + 1];
				}
				else
				{
					x = v[offset + k - 1] + 1;
				}
				int y = x - k;
				while(x < n && y < m && Objects.equals(original.get(x), revised.get(y)))
				{
					x++;
					y++;
				}
				v[offset + k] = x;
				if(x >= n && y >= m)
				{
					found = d;
					break;
				}
			}
		}
		if(found < 0)
		{
			throw new DiffException("No edit script found");
		}
		// Walk back through the saved rounds, collecting the edits from the end to the start.
		boolean[] deleted = new boolean[n];
		boolean[] inserted = new boolean[m];
		int x = n;
		int y = m;
		for(int d = found; d > 0; d--)
		{
			int[] pv = trace.get(d);
			int k = x - y;
			int prevK;
			if(k == -d || (k != d && pv[offset + k - 1] < pv[offset + k + 1]))
			{
				prevK = k + 1;
			}
			else
			{
				prevK = k - 1;
			}
			int prevX = pv[offset + prevK];
			int prevY = prevX - prevK;
			while(x > prevX && y > prevY)
			{
				x--;
				y--;
			}
			if(x == prevX)
			{
				inserted[prevY] = true;
			}
			else
			{
				deleted[prevX] = true;
			}
			x = prevX;
			y = prevY;
		}
		List<Change> changes = new ArrayList<>();
		int i = 0;
		int j = 0;
		while(i < n || j < m)
		{
			if(i < n && j < m && !deleted[i] && !inserted[j])
			{
				i++;
				j++;
				continue;
			}
			int si = i;
			int sj = j;
			while(i < n && deleted[i])
			{
				i++;
			}
			while(j < m && inserted[j])
			{
				j++;
			}
			if(si == i && sj == j)
			{
				// Only one side is left: the rest of it is all edits.
				if(i < n)
				{
					i++;
				}
				else
				{
					j++;
				}
				continue;
			}
			DeltaType type = si < i && sj < j ? DeltaType.CHANGE : (si < i ? DeltaType.DELETE : DeltaType.INSERT);
			changes.add(new Change(type, si, i, sj, j));
		}
		return changes;
	}
}
