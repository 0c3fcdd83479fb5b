/*
 * Pure transition function on integer states. Event 0 resets to state 0 from any state. Events 1,
 * 3, 4, 6 and 7 move only from specific source states, and any other event or state leaves the
 * state unchanged.
 */
package app.video.encode;

public class StateTransition
{
	public static int nextState(int state, int event)
	{
		int nextState = state;
		switch (event)
		{
			// Event 3 moves state 1 or 2 to 3; for example, (2, 3) gives 3, while (0, 3) stays 0.
			case 3:
			{
				if (state == 1 || state == 2)
				{
					nextState = 3;
				}
			}
			break;
			case 0:
			{
				nextState = 0;
			}
			break;
			case 1:
			{
				if (state == 0)
				{
					nextState = 1;
				}
			}
			break;
			case 4:
			{
				if (state == 6)
				{
					nextState = 4;
				}
			}
			break;
			case 6:
			{
				if (state == 5)
				{
					nextState = 6;
				}
			}
			break;
			case 7:
			{
				if (state == 5)
				{
					nextState = 7;
				}
			}
			break;
		}
		return nextState;
	}
}
